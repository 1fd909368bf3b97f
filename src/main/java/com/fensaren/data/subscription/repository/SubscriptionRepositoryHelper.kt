/*
 * Holds a SubscriptionApi in a private property and declares no other members.
 */
package com.fensaren.data.subscription.repository

import app.api.subscription.SubscriptionApi

class SubscriptionRepositoryHelper(private val subscriptionApi: SubscriptionApi)
