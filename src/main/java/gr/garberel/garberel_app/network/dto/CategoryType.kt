/*
 * The kinds of category listing, passed between screens by their ordinal.
 */
package gr.garberel.garberel_app.network.dto

/**
 * Travels between screens as its ordinal ("categoryFeatures"), so the order of the constants is
 * part of the intent contract.
 */
enum class CategoryType {
    /**
     * Ordinals run from 0 to 3 in this order: getType(2) is RECENT, while getType(4) or
     * getType(-1) is ALL.
     */
    ALL,
    FEATURED,
    RECENT,
    ROI;

    companion object {
        /**
         * An ordinal that names no constant falls back to ALL.
         */
        fun getType(ordinal: Int): CategoryType = values().getOrElse(ordinal) { ALL }
    }
}
