/*
 * Declares an event type that carries no data.
 */
package com.norrario.drewandcole.models.filters

class FilterOptionsChangeEvent
