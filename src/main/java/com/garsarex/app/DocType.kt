/*
 * The kind of document a Preset makes, with the label the screens show for it.
 */
package com.garsarex.app

enum class DocType(val label: String) {
    PHOTO("Photo"),
    SIGNATURE("Signature"),
    THUMB("Thumb impression"),
    DECLARATION("Declaration"),
    DOCUMENT("Document"),
}
