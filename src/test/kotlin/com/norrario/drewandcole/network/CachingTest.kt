/*
 * Tests the network layer's response cache and its helpers under Robolectric. Requests first
 * succeed, then Backend.failWith makes later ones fail. The tests check that NetworkService hands
 * back the earlier result for the same cache key, or passes the error to the caller when that key
 * has nothing cached. Other tests pin down NetworkRequest.cacheKey, Unboxer.unbox on list and
 * single resources, the hash and trimCharacters extensions, and SharedPref's typed get and set.
 */
package com.norrario.drewandcole.network

import backend.Backend
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import com.norrario.drewandcole.controllers.HomeScreenController
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.enums.TimeOfDay
import com.norrario.drewandcole.extensions.hash
import com.norrario.drewandcole.extensions.trimCharacters
import com.norrario.drewandcole.interfaces.HomeScreenControllerDelegate
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.models.HomeRecipes
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.network.interfaces.ResourceModeling
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.utils.Unboxer
import com.norrario.drewandcole.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CachingTest {
    /**
     * Every request here starts with this prefix, so every cache key does too.
     */
    private val base = "https://app.example/wp-json/app/v2/"

    @Test fun recipesAndHomeComeBackFromTheCacheWhenTheBackendFails() {
        val pages = mutableListOf<List<Int>>()
        val recipes = StandAloneContext.get(RecipeController::class.java)
        // delegate holds a collection of listeners; this one records the recipe ids of each page
        // it is handed.
        recipes.delegate.add(object : RecipeControllerDelegate {
            override fun recipeController(recipes: List<Recipe>, page: Int) { pages += recipes.map { it.id } }
            override fun recipeController(didFailToLike: Recipe) {}
            override fun recipeController(numberOfRecipes: Int) {}
        })
        val homes = mutableListOf<HomeRecipes>()
        val home = StandAloneContext.get(HomeScreenController::class.java)
        home.delegate = object : HomeScreenControllerDelegate {
            override fun homeScreenController(recipesCollection: HomeRecipes) { homes += recipesCollection }
        }
        // This first load succeeds and fills the cache for both requests.
        recipes.get(); home.getHomeScreen(TimeOfDay.EVENING)
        waitFor { pages.size == 1 && homes.size == 1 }

        Backend.failWith = 503
        // With the backend failing, the same requests must come back from the cache, identical to
        // the first answers.
        recipes.refetch(); home.getHomeScreen(TimeOfDay.EVENING)
        waitFor { pages.size == 2 && homes.size == 2 }
        assertEquals(pages[0], pages[1])
        assertEquals(homes[0], homes[1])
        // The cached featured recipes keep their order: 8, 4, 1.
        assertEquals(listOf(8, 4, 1), homes[1].featuredRecipes.map { it.id })
        // A page with nothing cached fails: the controller may fetch again
        recipes.search("never searched")
        // Only isFetching is checked: the failure must clear it so that later fetches can start.
        waitFor { !recipes.isFetching }
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun listResourceIsCachedAndErrorsReachTheCallerWhenNothingIsCached() {
        // The app's own start-up load of the filters (same key) has been cached first
        waitFor { SharedPref(RuntimeEnvironment.getApplication()).contain(SharedPrefKey.FILTERS) }
        val service = StandAloneContext.get(NetworkService::class.java)
        // The filters answer lists its items under "products"; the cast to ResourceModeling<Any>
        // is unchecked and only lets load accept the list resource.
        val products = JSONListResource(NetworkRequest(base + "filters", Method.GET), Filter::class.java, "products") as ResourceModeling<Any>
        val got = mutableListOf<Any>()
        val errors = mutableListOf<NetworkError>()
        // Successes go to the first callback and NetworkError values to the second, so the two
        // lists show which path each load took.
        service.load(products, { got += it }, { errors += it })
        waitFor { got.size == 1 }
        Backend.failWith = 503
        service.load(products, { got += it }, { errors += it })
        waitFor { got.size == 2 }
        assertEquals(got[0], got[1])
        // The cached list parses back to the same Filter values, starting with id 21.
        assertEquals(Filter(21, "Cast Iron Skillet"), (got[1] as List<Filter>)[0])

        // Nothing cached for this request: the error body reaches the caller
        val request = NetworkRequest(base + "recipes", Method.POST).apply { body = mapOf("page" to 1) }
        service.load(JSONResource(request, Any::class.java), { got += it }, { errors += it })
        waitFor { errors.isNotEmpty() }
        // The error carries the status and message from the failed answer, and got stays at 2
        // because nothing falls back to a cached value.
        assertEquals(listOf(NetworkError(503, "Service unavailable.")), errors)
        assertEquals(2, got.size)

        // No answer at all, and an answer without the model's key, reach the caller too
        Backend.failWith = -1
        service.load(JSONResource(NetworkRequest(base + "related_recipes", Method.GET), Any::class.java), { got += it }, { errors += it })
        waitFor { errors.size == 2 }
        assertEquals(-1, errors[1].code)
        // failWith 0 lets requests succeed again; the answer has no "missing" key, so nothing can
        // be unboxed and the caller gets NetworkError(200, "OK") instead of a value.
        Backend.failWith = 0
        service.load(JSONResource(NetworkRequest(base + "filters", Method.GET), Filter::class.java, "missing"), { got += it }, { errors += it })
        waitFor { errors.size == 3 }
        assertEquals(NetworkError(200, "OK"), errors[2])
        assertEquals(2, got.size)
    }

    @Test fun cacheKeyUsesParametersForGetAndBodyOtherwise() {
        // Parameters and body are both set on every request, so whichever input changes the key
        // shows which part the key is built from.
        fun key(method: Method, id: Int, value: Int) = NetworkRequest(base + "x", method)
            .apply { parameters = listOf("id" to id); body = mapOf("v" to value) }.cacheKey
        // For GET the key is the URL, a hyphen and the hash of the parameter list's text:
        // listOf("id" to 1) prints as "[(id, 1)]", and a different body value leaves the key
        // unchanged.
        assertEquals(base + "x-" + "[(id, 1)]".hash, key(Method.GET, 1, 1))
        assertEquals(key(Method.GET, 1, 1), key(Method.GET, 1, 2))
        assertNotEquals(key(Method.GET, 1, 1), key(Method.GET, 2, 1))
        // For POST the key hashes the body map's text, "{v=1}", and ignores the parameters.
        assertEquals(base + "x-" + "{v=1}".hash, key(Method.POST, 1, 1))
        assertEquals(key(Method.POST, 1, 1), key(Method.POST, 2, 1))
        assertNotEquals(key(Method.POST, 1, 1), key(Method.POST, 1, 2))
    }

    @Suppress("UNCHECKED_CAST") @Test fun unboxerReadsListsAndSingleResources() {
        val request = NetworkRequest(base + "x", Method.GET)
        // Wraps JSON text as a successful Fuel result, the form in which Unboxer receives answers.
        fun ok(json: String) = Result.Success(FuelJson(json))
        val a = """{"id":1,"name":"A"}"""
        val b = """{"id":2,"name":"B"}"""
        // A dotted key such as "data.items" walks into nested objects before reading the list.
        assertEquals(listOf(Filter(1, "A"), Filter(2, "B")), Unboxer.unbox(ok("""{"data":{"items":[$a,$b]}}"""),
            JSONListResource(request, Filter::class.java, "data.items") as ResourceModeling<Any>))
        // With no key given, a list resource is read from "results".
        assertEquals(listOf(Filter(2, "B")), Unboxer.unbox(ok("""{"results":[$b]}"""),
            JSONListResource(request, Filter::class.java) as ResourceModeling<Any>))
        assertEquals(Filter(1, "A"), Unboxer.unbox(ok("""{"filter":$a}"""), JSONResource(request, Filter::class.java, "filter")))
        // With no key given, a single resource is read from the whole object.
        assertEquals(Filter(1, "A"), Unboxer.unbox(ok(a), JSONResource(request, Filter::class.java)))
        // Malformed JSON yields null instead of throwing.
        assertNull(Unboxer.unbox(ok("""{"id":1,"""), JSONResource(request, Filter::class.java)))
    }

    @Test fun hashAndTrimCharacters() {
        // hash returns uppercase hexadecimal text; the expected value is split over two lines only
        // for length.
        assertEquals("DDAF35A193617ABACC417349AE20413112E6FA4E89A97EA20A9EEEE64B55D39A" +
            "2192992A274FC1A836BA3C23A3FEEBBD454D4423643CE80E2A9AC94FA54CA49F", "abc".hash)
        // trimCharacters keeps the digits and the decimal point and drops letters and spaces: "1.5
        // hrs " gives "1.5".
        assertEquals("12", "12 mins".trimCharacters)
        assertEquals("1.5", "1.5 hrs ".trimCharacters)
    }

    @Test fun sharedPrefTypedGetAndSet() {
        val pref = SharedPref(RuntimeEnvironment.getApplication())
        // An unset Boolean key reads false, while an unset String key reads null.
        assertEquals(false, pref[SharedPrefKey.SHOWNHOMETUTORIAL])
        assertNull(pref[SharedPrefKey.USERTOKEN])
        pref[SharedPrefKey.SHOWNHOMETUTORIAL] = true
        pref[SharedPrefKey.USERTOKEN] = "jwt"
        assertEquals(true, pref[SharedPrefKey.SHOWNHOMETUTORIAL])
        assertEquals("jwt", pref[SharedPrefKey.USERTOKEN])
        pref[SharedPrefKey.LASTRECIPE] = 3
        // LASTRECIPE was stored as an Int, but the typed read for that key expects another type,
        // so it throws ClassCastException.
        assertThrows(ClassCastException::class.java) { pref[SharedPrefKey.LASTRECIPE] }
        // Setting a Long for USER is rejected with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { pref[SharedPrefKey.USER] = 3L }
        pref.remove(SharedPrefKey.USERTOKEN)
        // After remove, contain is false, the same as for USER, which was never stored.
        assertEquals(false, pref.contain(SharedPrefKey.USERTOKEN))
        assertEquals(false, pref.contain(SharedPrefKey.USER))
    }
}
