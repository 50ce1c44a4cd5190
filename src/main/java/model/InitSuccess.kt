/*
 * Marks a successful initialisation result that carries no data.
 */
package model

import models.InitResult

class InitSuccess : InitResult
