/*
 * Mutable holder for one learn-more link, empty by default.
 */
package com.evmetor.diversityapp.model

class TempLearnMoreLink(
    var learnmoreLink: String=""

)
