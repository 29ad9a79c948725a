// Stand-in for the ad SDK com.rdev.adfactory: the result of its start-up.
package com.rdev.adfactory.etc

enum class EnumAdsState { SUCCESS, FAIL }
