/*
 * Maps the bottom navigation's menu ids to tab entries, each holding one fragment instance that is
 * created when the enum is first loaded and then reused.
 */
package com.norrario.drewandcole.enums

import androidx.fragment.app.Fragment
import com.norrario.drewandcole.R
import com.norrario.drewandcole.fragments.AccountFragment
import com.norrario.drewandcole.fragments.CollectionsFragment
import com.norrario.drewandcole.fragments.RecipesFragment

enum class TabBarItem(val fragment: Fragment, val id: Int) {
    COLLECTIONS(CollectionsFragment(), R.id.navigation_collections),
    RECIPES(RecipesFragment(), R.id.navigation_recipes),
    LIKED(RecipesFragment(), R.id.navigation_liked),
    ACCOUNT(AccountFragment(), R.id.navigation_account);

    companion object {
        /**
         * Returns the entry whose id matches itemId, or null for any other id.
         */
        fun init(itemId: Int): TabBarItem? {
            return when(itemId) {
                ACCOUNT.id -> ACCOUNT
                COLLECTIONS.id -> COLLECTIONS
                LIKED.id -> LIKED
                RECIPES.id -> RECIPES
                else -> null
            }
        }
    }
}
