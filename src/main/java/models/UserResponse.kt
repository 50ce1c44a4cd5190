/*
 * Serializable user payload with ids, an optional data source and flags for newly created and IWS
 * states.
 */
package models

import kotlinx.serialization.Serializable

/**
 * Only dataSource may be null, and none of the fields have defaults.
 */
@Serializable
data class UserResponse(val id: String,
                        val externalUserId: String,
                        val dataSource: String?,
                        val isNewlyCreated: Boolean,
                        val isIWSEnabled: Boolean,
                        val isClientIWSEnabled: Boolean,)
