/*
 * Sets up the app process: it declares a Koin module of singleton services and controllers, starts
 * Koin, and initializes image loading, the disk cache and crash reporting. It then loads app data
 * and registers itself as the notification delegate. The two injected properties resolve lazily,
 * so `startKoin` must run before either is read. Received notifications that carry a recipe open
 * the recipe detail screen.
 */
package com.norrario.drewandcole

import android.app.Application
import android.content.Intent
import com.anupcowkur.reservoir.Reservoir
import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.GsonBuilder
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.controllers.AccountController
import com.norrario.drewandcole.controllers.HomeScreenController
import com.norrario.drewandcole.controllers.LoginController
import com.norrario.drewandcole.controllers.ProfileController
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.interfaces.NotificationServiceDelegate
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.services.AppDataService
import com.norrario.drewandcole.services.FeaturedProductService
import com.norrario.drewandcole.services.NotificationService
import com.norrario.drewandcole.services.RecipeService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.onesignal.OSNotification
import io.fabric.sdk.android.Fabric
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext.startKoin

class MyApplication : Application(), NotificationServiceDelegate {

    /**
     * Each `single` is built once, on first request, and `get()` fills constructor arguments by
     * type, so every dependency a constructor takes must also be declared here.
     */
    private val container = module {
        single { NetworkService() }
        single { SharedPref(applicationContext) }
        single { UserService(get(), get()) }
        single { RecipeService(get()) }
        single { NotificationService(applicationContext, get()) }
        single { LoginController(get(), get()) }
        single { AccountController(get(), get()) }
        single { ProfileController(get(), get()) }
        single { RecipeController(applicationContext, get(), get()) }
        single { AppDataService(get(), get()) }
        single { FeaturedProductService(get(), get()) }
        single { HomeScreenController(get(), get()) }
        single { AnalyticsService(applicationContext) }
    }

    /**
     * `by inject()` resolves only on first access, which here happens in `onCreate` after Koin has
     * started.
     */
    private val appDataService: AppDataService by inject()
    private val notificationService: NotificationService by inject()

    override fun onCreate() {
        super.onCreate()
        startKoin(listOf(container))

        Fresco.initialize(applicationContext)
        // The leading `1024L` makes the whole product a Long, giving 4 × 1024³ = 4,294,967,296
        // bytes, a value an Int could not hold.
        Reservoir.init(applicationContext, 1024L * 1024L * 1024L * 4, GsonBuilder().create())
        Fabric.with(this, Crashlytics())

        appDataService.load()
        // This instance becomes the delegate, so notification callbacks arrive at
        // `notificationServiceDidReceive` below.
        notificationService.setup(this)
    }

    /* NotificationServiceDelegate */
    override fun notificationServiceDidReceive(notification: OSNotification, recipe: Recipe)  {
        // `FLAG_ACTIVITY_NEW_TASK` is needed because the Application context is not an Activity.
        // The recipe travels as an extra keyed by the enum constant's name.
        startActivity(intentFor<RecipeDetailActivity>(SerializableKey.RECIPE.name to recipe).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
