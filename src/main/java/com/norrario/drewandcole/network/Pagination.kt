/*
 * Tracks the current page number and whether the last page has been reached.
 */
package com.norrario.drewandcole.network

data class Pagination(var page: Int, var isLastPage: Boolean)
