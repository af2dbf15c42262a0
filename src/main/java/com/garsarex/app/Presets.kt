/*
 * Holds the fixed catalogue of Preset entries, one per form and document kind, which the rest of
 * the app reads through the single list all. Each entry pairs a string id with a display label, a
 * DocType, five positional numbers and a user-facing note, and a few also set forcedName or
 * custom. The list is built when the object is first accessed and, as a read-only List held
 * in a val, is not changed afterwards.
 */
package com.garsarex.app

/** Built-in targets for common government forms. */
object Presets {
    /**
     * Entries are grouped by issuing body, and several share a label and differ only in DocType,
     * so the id is what tells them apart. The numbers are positional and must stay in the Preset
     * constructor's order. If the last number is read as the DPI named in a note, the PAN photo
     * fits: 2.5 cm is 2.5 / 2.54 × 200 ≈ 196.9, stored as 197, and 3.5 cm gives ≈ 275.6, stored as
     * 276. Only the UPSC entries set forcedName, and only the custom entry sets custom.
     */
    val all: List<Preset> = listOf(
        // ---- SSC ----
        Preset("ssc-sig", "SSC (CGL / CHSL / GD / MTS)", DocType.SIGNATURE, 709, 236, 10, 20, 300,
            note = "Photo is captured live in the SSC form. Upload only this signature: black ink, sign large, not miniature."),
        Preset("ssc-photo", "SSC photo (only if upload is asked)", DocType.PHOTO, 350, 450, 20, 50, 200,
            note = "Most SSC forms capture a live photo. Use this only if your form asks for a photo upload."),
        // ---- WBPSC ----
        Preset("wbpsc-photo", "WBPSC / WBCS", DocType.PHOTO, 138, 177, 20, 100, 100,
            note = "3.5 × 4.5 cm, plain light/white background."),
        Preset("wbpsc-sig", "WBPSC / WBCS", DocType.SIGNATURE, 138, 59, 10, 20, 100,
            note = "Black or blue ink on white paper, running handwriting."),
        // ---- WB Police ----
        Preset("wbpolice-photo", "WB Police (WBPRB)", DocType.PHOTO, 200, 240, 10, 50, 200,
            note = "Plain light background, recent colour photo."),
        Preset("wbpolice-sig", "WB Police (WBPRB)", DocType.SIGNATURE, 140, 80, 10, 50, 200,
            note = "Black ink on white paper."),
        // ---- IBPS / SBI Bank ----
        Preset("ibps-photo", "IBPS / SBI Bank", DocType.PHOTO, 200, 230, 20, 50, 200,
            note = "Recent passport-style colour photo, light (preferably white) background, no cap or dark glasses."),
        Preset("ibps-sig", "IBPS / SBI Bank", DocType.SIGNATURE, 140, 60, 10, 20, 200,
            note = "Black ink on white paper. NOT in capital letters."),
        Preset("ibps-thumb", "IBPS / SBI Bank", DocType.THUMB, 240, 240, 20, 50, 200,
            note = "Left thumb impression, black or blue ink on white paper, not smudged."),
        Preset("ibps-decl", "IBPS / SBI Bank", DocType.DECLARATION, 800, 400, 50, 100, 200,
            note = "Handwritten declaration in English, black ink, your own handwriting, not capitals."),
        // ---- UPSC / NDA / CDS ----
        Preset("upsc-photo", "UPSC (CSE / NDA / CDS)", DocType.PHOTO, 600, 600, 20, 200, 200,
            note = "Plain white background, face covers at least 75% of the photo, both ears visible. File must be named photo.jpg.",
            forcedName = "photo.jpg"),
        Preset("upsc-sig", "UPSC (CSE / NDA / CDS)", DocType.SIGNATURE, 400, 400, 20, 100, 200,
            note = "Sign THREE times, one below the other, black ink on plain white paper — one image. File must be named signature.jpg.",
            forcedName = "signature.jpg"),
        // ---- RRB Railway ----
        Preset("rrb-sig", "RRB Railway (NTPC / Group D)", DocType.SIGNATURE, 280, 160, 30, 49, 200,
            note = "Photo is captured live in the RRB form. Signature: black ink, running hand, centred in the box."),
        // ---- NTA NEET / JEE ----
        Preset("nta-photo", "NTA NEET / JEE Main", DocType.PHOTO, 350, 450, 10, 200, 200,
            note = "White background, face covers 80% of the image, ears visible, no mask."),
        Preset("nta-sig", "NTA NEET / JEE Main", DocType.SIGNATURE, 300, 100, 10, 100, 200,
            note = "Clearly legible signature, black ink on white paper."),
        Preset("neet-fingers", "NEET fingers + thumbs", DocType.THUMB, 800, 600, 50, 200, 200,
            note = "All fingers and both thumbs of both hands on one white sheet."),
        // ---- Passport (India) ----
        Preset("passport", "Indian Passport", DocType.PHOTO, 630, 810, 10, 250, 300,
            note = "35 × 45 mm, plain white background, face 80–85% of frame. In India the photo is usually captured at the PSK."),
        // ---- PAN card (Protean / NSDL) ----
        Preset("pan-photo", "PAN Card (Protean / NSDL)", DocType.PHOTO, 197, 276, 1, 20, 200,
            note = "2.5 × 3.5 cm at 200 DPI, colour, white background. Strictest published limit used."),
        Preset("pan-sig", "PAN Card (Protean / NSDL)", DocType.SIGNATURE, 354, 157, 1, 10, 200,
            note = "4.5 × 2 cm at 200 DPI, dark ink on white paper. Strictest published limit used."),
        // ---- Custom (user supplies every number) ----
        Preset("custom", "Custom size", DocType.DOCUMENT, 350, 450, 10, 50, 200,
            note = "Set your own pixels and KB range — for any other form.",
            custom = true),
    )
}
