/*
 * Marker type for the outcomes reported after initialisation.
 */
package models

interface InitResult
