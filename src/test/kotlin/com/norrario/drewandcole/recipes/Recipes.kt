package com.norrario.drewandcole.recipes

import com.norrario.drewandcole.controllers.AccountController
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.waitFor
import org.koin.standalone.StandAloneContext

inline fun <reified T : Any> koin(): T = StandAloneContext.get(T::class.java)

/** The recipe as the server gives it. */
fun loadRecipe(id: Int): Recipe {
    var recipe: Recipe? = null
    koin<RecipeController>().getByID("$id") { recipe = it }
    waitFor { recipe != null }
    return recipe!!
}

/** Registers a new user, who is then signed in. */
fun signUp(email: String = "cook@mail.example") {
    koin<AccountController>().register(User("", email, "secret1", false))
    waitFor { koin<UserService>().current != null }
}
