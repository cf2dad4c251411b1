/*
 * Rewrites a fixed set of Greek code points, each to a Greek capital without diacritics. All other
 * characters, lowercase letters included, pass through unchanged.
 */
package gr.garberel.garberel_app.utils

object GeneralUtil {
    fun setAllCaps(str: String): String {
        var str = str
        // No target is also a source, so the order of these replacements does not change the
        // result.
        str = str.replace("\u0386", "\u0391")
        str = str.replace("\u0388", "\u0395")
        str = str.replace("\u0389", "\u0397")
        str = str.replace("\u038a", "\u0399")
        str = str.replace("\u03aa", "\u0399")
        str = str.replace("\u0390", "\u0399")
        str = str.replace("\u038c", "\u039f")
        str = str.replace("\u038e", "\u03a5")
        str = str.replace("\u03ab", "\u03a5")
        str = str.replace("\u03b0", "\u03a5")
        str = str.replace("\u038f", "\u03a9")

        return str
    }
}
