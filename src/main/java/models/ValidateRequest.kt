package models

import kotlinx.serialization.Serializable

/**
 * The credentials travel in the request's signature headers, so the body is empty.
 */
@Serializable
class ValidateRequest
