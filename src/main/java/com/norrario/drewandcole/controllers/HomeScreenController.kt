/*
 * Loads the home screen recipes. The user's filter preferences are applied into the shared
 * filterOptions, then copied into a request body with the time of day added. The body is posted
 * with CacheRule.ALWAYS, and the decoded HomeRecipes go to the delegate.
 */
package com.norrario.drewandcole.controllers

import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.enums.CacheRule
import com.norrario.drewandcole.enums.TimeOfDay
import com.norrario.drewandcole.interfaces.FilterOptionable
import com.norrario.drewandcole.interfaces.HomeScreenControllerDelegate
import com.norrario.drewandcole.interfaces.applyUserFilters
import com.norrario.drewandcole.models.HomeRecipes
import com.norrario.drewandcole.models.filters.FilterOptions
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkRequest
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.services.UserService

class HomeScreenController constructor(
    private val networkService: NetworkService,
    override val userService: UserService
): FilterOptionable {

    override val filterOptions = FilterOptions()

    var delegate: HomeScreenControllerDelegate? = null

    fun getHomeScreen(time: TimeOfDay) {
        val request = NetworkRequest("https://recipes-site.example/wp-json/app/v2/home", Method.POST, CacheRule.ALWAYS)

        // Runs before parameters are read so that the body reflects the user's current filters.
        applyUserFilters()

        // Copies into a new mutable map, so adding time_of_day leaves filterOptions' own
        // parameters untouched.
        val body = filterOptions.parameters.toMutableMap()
        // Sends the enum constant's name as the value.
        body["time_of_day"] = time.name
        request.body = body
        networkService.load(
            JSONResource(request, HomeRecipes::class.java),
            { result ->
                delegate?.homeScreenController(result)
            },
            {
                // Failures are only printed; the delegate is not told.
                println(it)
            }
        )
    }
}
