/*
 * Runs the image packer on a copy of the art and checks that every region name the main sources
 * ask for is in the packed atlas. Names are taken from the source text by a regex over string
 * literals, so a region name held in a variable is not checked.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.lanmerel.symmetry.util.ImagePacker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The art packer, run as from the repository root, on a copy of the art in the scratch folder. */
class AssetsTest {
    @Test
    fun imagePackerWritesEveryRegionTheCodeLooksUp() {
        // The repository root is taken to be two folders above the working folder; the packer's
        // relative paths resolve against the working folder.
        val root = File("../..").canonicalFile
        try {
            File(root, "resources/images").copyRecursively(File("resources/images"))
            ImagePacker.main(arrayOf())

            val atlas = File("android/assets/graphics/images.atlas")
            val packed = TextureAtlas.TextureAtlasData(FileHandle(atlas), FileHandle(atlas.parentFile), false)
                .regions.map { it.name }.toSet()
            // The regex has three alternatives. findRegion("a") captures one name,
            // getButtonStyle("a", "b") captures two, and any quoted back_ literal is taken whole.
            // Empty groups from alternatives that did not match are dropped.
            val wanted = File(root, "src/main/java").walk().filter { it.isFile }.flatMap { file ->
                Regex("""(?:findRegion|getButtonStyle)\("(\w+)"(?:, "(\w+)")?|"(back_\w+)"""").findAll(file.readText())
                    .flatMap { it.groupValues.drop(1) }.filter { it.isNotEmpty() }
            }.toSet()
            // This floor keeps a regex that matches nothing from passing the set check below
            // trivially.
            assertTrue(wanted.size > 40)
            assertEquals(emptySet<String>(), wanted - packed)
        } finally {
            // Both folders sit in the working folder, so they are removed even when the test
            // fails.
            File("resources").deleteRecursively()
            File("android").deleteRecursively()
        }
    }
}
