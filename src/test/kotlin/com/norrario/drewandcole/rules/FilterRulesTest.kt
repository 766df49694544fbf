/*
 * Checks the filter and listing rules against objects taken from the Koin container. FilterOptions
 * keeps filter view models per category and turns them into request parameters. TabBarItem maps
 * navigation ids back to items. RecipeController pages through all or liked recipes and reports to
 * its delegates. The home screen takes its filters from the local user or the signed-in user.
 * Replies arrive asynchronously, so the test polls with waitFor before each assertion that depends
 * on a fetch.
 */
package com.norrario.drewandcole.rules

import com.norrario.drewandcole.*
import com.norrario.drewandcole.controllers.*
import com.norrario.drewandcole.enums.*
import com.norrario.drewandcole.interfaces.*
import com.norrario.drewandcole.models.filters.*
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.UserService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterRulesTest {
    @Test fun filterOptionsAddRemoveContainsParametersAndViewModels() {
        // TIME_OLDEST is expected to become order_by "time" with order "ASC" in the parameters
        // checked below.
        val options = FilterOptions(keyword = "soup", sortOption = SortOption.TIME_OLDEST)
        // A view model pairs a filter with its category, and the same filter under another
        // category counts as a different entry.
        val vegan = Filter(45, "Vegan").viewModel(FilterType.DISHES)
        val mixer = Filter(22, "Stand Mixer").viewModel(FilterType.PRODUCTS)
        assertFalse(vegan in options)
        // Vegan is added twice, yet the expected parameters list 45 once, so a repeated add is
        // expected to change nothing.
        options.add(vegan); options.add(vegan); options.add(mixer)
        assertTrue(vegan in options)
        assertFalse(Filter(45, "Vegan").viewModel(FilterType.INGREDIENTS) in options)
        // Each category has its own key holding filter ids, for example PRODUCTS under
        // suitable_products and DISHES under dishes_and_diet. A category with nothing picked still
        // appears as an empty list.
        assertEquals(mapOf("search" to "soup", "suitable_products" to listOf(22), "dishes_and_diet" to listOf(45),
            "key_ingredient" to listOf<Int>(), "inspire_me" to listOf<Int>(), "order_by" to "time", "order" to "ASC"), options.parameters)
        // The mixer comes first although vegan was added first, so viewModels are expected in
        // category order rather than in the order of adds.
        assertEquals(listOf(FilterType.PRODUCTS to mixer.filter, FilterType.DISHES to vegan.filter), options.viewModels.map { it.category to it.filter })
        options.remove(vegan)
        assertFalse(vegan in options)
        assertEquals(listOf(mixer.filter), options.viewModels.map { it.filter })
        // Without a sort option, no order key is sent.
        assertNull(FilterOptions().parameters["order"])
        // A map without a category ignores adds there
        val partial = FilterOptions(categories = mutableMapOf(FilterType.PRODUCTS to arrayListOf()))
        partial.add(vegan)
        assertFalse(vegan in partial)
        // Parameters are built only from the categories the map holds, so the missing DISHES
        // category gets no key at all rather than an empty list.
        assertNull(partial.parameters["dishes_and_diet"])
    }

    @Test fun tabBarItemInitMapsNavigationIds() {
        // Every item must come back from its own navigation id.
        TabBarItem.values().forEach { assertEquals(it, TabBarItem.init(it.id)) }
        // A view id that belongs to no item gives null.
        assertNull(TabBarItem.init(R.id.container))
    }

    /**
     * Records each delivered page as its page number with the recipe ids, plus the last reported
     * total. A count of -1 means no total has been reported yet.
     */
    private class Pages : RecipeControllerDelegate {
        val pages = mutableListOf<Pair<Int, List<Int>>>(); var count = -1
        override fun recipeController(numberOfRecipes: Int) { count = numberOfRecipes }
        override fun recipeController(recipes: List<Recipe>, page: Int) { pages += page to recipes.map { it.id } }
        override fun recipeController(didFailToLike: Recipe) {}
    }

    @Test fun recipeControllerPagesAndSwitchesBetweenAllAndLiked() {
        // This get is the Koin container lookup; controller.get() further down asks the controller
        // for the next page instead.
        val controller = get(RecipeController::class.java)
        val pages = Pages().also { controller.delegate.add(it) }
        // With 5 per page and the 13 recipes reported below, the pages hold 5, 5 and 3 recipes, so
        // three fetches reach the end.
        controller.perPage = 5
        controller.refetch()
        // refetch starts over at page 1 and is expected to report the total count along with the
        // first page.
        waitFor { pages.pages.size == 1 }
        assertEquals(13, pages.count)
        controller.get(); waitFor { pages.pages.size == 2 }
        controller.get(); waitFor { pages.pages.size == 3 }
        assertEquals(listOf(1, 2, 3), pages.pages.map { it.first })
        // Thirteen distinct ids over three pages means no recipe was repeated or skipped between
        // pages.
        assertEquals(13, pages.pages.flatMap { it.second }.distinct().size)
        controller.get()   // last page reached: nothing more is fetched
        assertFalse(controller.isFetching)

        // LIKED sends the user's liked ids; nothing liked sends [0] and finds nothing
        controller.query = RecipeQuery.LIKED
        controller.refetch()
        waitFor { pages.pages.size == 4 }
        assertEquals(0, pages.count)
        // a reply for a query switched away from is dropped
        controller.refetch()
        controller.query = RecipeQuery.ALL
        // Waits until the dropped request has finished, so the page count below shows whether its
        // reply reached the delegate.
        waitFor { !controller.isFetching }
        assertEquals(4, pages.pages.size)
        // Unregisters the recorder so later fetches no longer write into it.
        controller.delegate.remove(pages)
    }

    @Test fun userFiltersComeFromSignedInUserOrLocalUser() {
        val users = get(UserService::class.java)
        val home = get(HomeScreenController::class.java)
        // Filter id 0 is expected to be left out, since only 23 reaches suitable_products.
        users.updateLocalUser(users.localUser.copy(products = listOf(Filter(0, "none"), Filter(23, "Slow Cooker")), dietary = listOf(Filter(44, "Gluten-Free"))))
        home.applyUserFilters()
        assertEquals(listOf(23), home.filterOptions.parameters["suitable_products"])
        assertEquals(listOf(44), home.filterOptions.parameters["dishes_and_diet"])
        val user = signIn().copy(products = listOf(Filter(25, "Air Fryer")), dietary = listOf())
        get(ProfileController::class.java).updateProfile(user)
        // The profile update is asynchronous; the service's current user gains products once the
        // reply is stored.
        waitFor { users.current!!.products.isNotEmpty() }
        home.applyUserFilters()
        assertEquals(listOf(25), home.filterOptions.parameters["suitable_products"])
        // The signed-in user's empty dietary list replaces the local user's 44, so local filters
        // are expected to be ignored once someone is signed in.
        assertEquals(listOf<Int>(), home.filterOptions.parameters["dishes_and_diet"])
    }
}
