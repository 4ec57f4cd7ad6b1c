package com.alladex.app.cyrinex.models.base

/**
 * The base of a model's Contract object: the JSON key names that the model's fields are read
 * under.
 */
abstract class BaseContract
