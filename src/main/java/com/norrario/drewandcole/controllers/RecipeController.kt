/*
 * Loads recipes page by page from a shop endpoint and keeps separate pagination for the
 * all-recipes query and the liked-recipes query. Results reach listeners through the multicast
 * delegate. Applying filters, searching and clearing filters reset the current query to page one
 * and then fetch again. Related recipes and lookups by id report through completion callbacks
 * instead. Liking sends a toggle to a separate likes service, saves the returned user and then
 * updates the shop's like count.
 */
package com.norrario.drewandcole.controllers

import android.content.Context
import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.enums.CacheRule
import com.norrario.drewandcole.enums.RecipeQuery
import com.norrario.drewandcole.extensions.isLikedBy
import com.norrario.drewandcole.extensions.isTablet
import com.norrario.drewandcole.interfaces.FilterOptionable
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.interfaces.applyUserFilters
import com.norrario.drewandcole.models.filters.FilterOptions
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.models.recipe.Recipes
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkRequest
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.network.Pagination
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.MulticastDelegate

class RecipeController(val context: Context, internal val networkService: NetworkService, override val userService: UserService): FilterOptionable {
    var isFetching = false
        private set
    var perPage: Int? = null
    override var filterOptions = FilterOptions()

    var query: RecipeQuery = RecipeQuery.ALL
    /**
     * get and refetch look up the entry whose first element equals query, so every query that gets
     * selected needs an entry here.
     */
    var queries = listOf(Pair(RecipeQuery.ALL, Pagination(1, false)), Pair(RecipeQuery.LIKED, Pagination(1, false)))

    var delegate: MulticastDelegate<RecipeControllerDelegate> = MulticastDelegate()
    init {
        applyUserFilters()
    }

    fun get() {
        // The non-null assertion throws if the current query has no entry in queries.
        val (_, queryPagination) = this.queries.find { it.first == this.query }!!
        // Once the last page is reached, later calls do nothing until refetch resets the flag.
        if (queryPagination.isLastPage) {
            return
        }
        // This keeps the query in use when the request starts, so the callback can tell whether
        // this.query changed while the request was running.
        val query = this.query
        this.isFetching = true
        println("Fetching page ${queryPagination.page}")
        val request = NetworkRequest("https://shop.example/wp-json/app/v2/" + "recipes", Method.POST, CacheRule.ALWAYS)
        val parameters = filterOptions.parameters.toMutableMap()
        parameters["page"] = queryPagination.page
        // An explicit perPage wins; otherwise tablets ask for 20 recipes and other devices for 10.
        parameters["per_page"] = this.perPage ?: if (context.isTablet) 20 else 10

        // The liked query limits results to the user's liked ids, while the all query sends null.
        parameters["recipe_ids"] = if (query == RecipeQuery.LIKED) userService.likedRecipes else null
        request.body = parameters
        val resource = JSONResource(request, Recipes::class.java)
        networkService.load(resource, { result ->
            isFetching = false
            // Ignore results that arrive after the query has been switched
            if (query != this.query) {
                return@load
            }
            // The total count goes out only for a first-page response, so appending later pages
            // does not report it again.
            if (queryPagination.page == 1) {
                delegate { it.recipeController(result.count) }
            }
            delegate { it.recipeController(result.recipes, result.currentPage) }
            // For example, a response with currentPage 2 that is not the last page makes the next
            // get request page 3.
            queries.find { it.first == query }?.second?.isLastPage = result.isLastPage
            queries.find { it.first == query }?.second?.page = result.currentPage + 1
        }, {
            // Failure leaves pagination untouched, so the next get asks for the same page again.
            isFetching = false
            println("RecipeController getRecipes $it")
        })
    }

    fun getRelated(recipe: Recipe, completion: (recipes: List<Recipe>) -> Unit) {
        val request = NetworkRequest("https://shop.example/wp-json/app/v2/" + "related_recipes", Method.GET)
        // The recipe id is sent as a request parameter to the related endpoint.
        request.parameters = listOf("id" to recipe.id)
        val resource = JSONResource(request, Recipes::class.java)

        networkService.load(resource, { result ->
            completion(result.recipes)
        }, {
            // On failure the error is printed and completion is never called.
            print(it)
        })
    }

    fun getByID(id: String, completion: (recipe: Recipe) -> Unit) {
        val request = NetworkRequest("https://shop.example/wp-json/app/v2/" + "recipes", Method.POST)
        // This reuses the recipes endpoint filtered to one id, and completion runs only when at
        // least one recipe comes back.
        request.body = mapOf("recipe_ids" to listOf(id))
        val resource = JSONResource(request, Recipes::class.java)

        networkService.load(resource, { result ->
            result.recipes.firstOrNull()?.let {
                completion(it)
            }
        }, {
            println(it)
        })
    }

    fun apply(filter: FilterOptions) {
        this.filterOptions = filter
        this.refetch()
    }

    fun search(keyword: String?) {
        // Only the keyword changes, and the other filter settings are kept.
        this.filterOptions.keyword = keyword
        this.refetch()
    }

    fun refetch() {
        // Only the current query is reset, and the other query keeps its page.
        queries.find { it.first == query }?.second?.isLastPage = false
        queries.find { it.first == query }?.second?.page = 1
        this.get()
    }

    fun clearFilters() {
        filterOptions = FilterOptions()
        this.refetch()
    }

    fun like(recipe: Recipe, completion: (recipe: Recipe) -> Unit = {}): Boolean {
        this.userService.current?.let { user ->
            var path = "users/${user.id}/likes"
            var method = Method.POST
            // An already liked recipe gets a DELETE on the recipe's own like path, and otherwise a
            // POST with the recipe id in the body.
            if (recipe.isLikedBy(user)) {
                path += "/${recipe.id}"
                method = Method.DELETE
            }
            val request = NetworkRequest("https://likes-service.example/" + path, method)
            request.headers = mapOf("Authorization" to "Bearer ${userService.token}")
            if (!recipe.isLikedBy(user)) {
                request.body = mapOf("recipe" to recipe.id)
            }
            val resource = JSONResource(request, User::class.java)
            networkService.load(resource, { updatedUser ->
                userService.save(updatedUser)
                val request = NetworkRequest("https://shop.example/wp-admin/admin-ajax.php" + "?action=recipe_update_likes", Method.POST)
                // The direction is checked against the user captured before the like request.
                request.parameters = listOf("recipe" to recipe.id, "method" to if (recipe.isLikedBy(user)) "subtract" else "add")
                val resource = JSONResource(request, Int::class.java)
                networkService.load(resource, { result ->
                    recipe.likes = result.toString()
                    completion(recipe)
                }, {
                    // Completion runs whether or not the count update succeeds, and the count
                    // stays unchanged on failure.
                    completion(recipe)
                })
            }, { error ->
                delegate { it.recipeController(recipe) }
            })
            // Evaluated right after the request is started, against whatever userService.current
            // returns at that moment.
            return !recipe.isLikedBy(userService.current)
        } ?: run {
            // With no current user, listeners are told about the recipe and the method returns
            // false.
            delegate { it.recipeController(recipe) }
        }
        return false
    }
}
