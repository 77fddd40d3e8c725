/*
 * Starts one activity under Robolectric for a manual look. The activity is named by the
 * launch.activity system property, with MainActivity as the default. For MainActivity it waits for
 * the grid's first cards and then for every poster. It then prints each visible non-blank text and
 * draws the whole window into a PNG.
 */
package com.brinovex.vieewbeta

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import ru.brinovex.vieewbeta.R

/**
 * The start (not one of the tests): runs the app under Robolectric against the film site
 * stand-in, prints the texts the screen shows and writes target/launch.png.
 * mvn test -Dtest=Launch [-Dlaunch.activity=com.brinovex.vieewbeta.MediaActivity]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        installProviders()
        // Class.forName throws if the property names no class. The unchecked cast only holds for
        // Activity subclasses.
        val name = System.getProperty("launch.activity") ?: MainActivity::class.java.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<out Activity>
        // MediaActivity shows the first page of the site's catalogue.
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("link", site.baseUrl() + "media/1001")
        // Only a MainActivity gets its baseUrl set before setup(). Other types start as they are.
        val controller = Robolectric.buildActivity(type, intent)
        (controller.get() as? MainActivity)?.baseUrl = site.baseUrl()
        val activity = controller.setup().get()
        val root = activity.window.decorView
        // A poster timeout only prints a note, so the screenshot is still taken with whatever has
        // loaded.
        if (activity is MainActivity) {
            // A missing list or adapter counts as zero cards.
            waitFor { (root.findViewById<RecyclerView>(R.id.recyclerMedia)?.adapter?.itemCount ?: 0) > 0 }
            // Posters come from Picasso's own threads; the screen is taken once they are in.
            try { waitFor { views(root).filterIsInstance<ImageView>().filter { it.id == R.id.preview }.all { it.drawable != null } } } catch (e: AssertionError) { println("posters not loaded") }
        }
        for (view in views(root)) if (view is TextView && view.isShown && view.text.isNotBlank()) println(view.text)
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes
        // drawing produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file is written at PNG quality 100, relative to the working directory.
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/launch.png")
    }
}
