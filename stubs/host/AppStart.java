// Host launcher: Android is the host; here Robolectric is the host. Starts the backend stand-in and the manifest's launcher activity.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Test
	public void start() throws Exception {
		Class<? extends Activity> cls = Class.forName(launcherActivity()).asSubclass(Activity.class);
		// the native graphics library looks up its java.nio classes on the first thread that decodes, copies or compresses
		// pixels: let that be this one, not an image loader's (on a loader's thread the lookup fails and aborts the JVM)
		Bitmap warm = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), android.R.drawable.ic_menu_info_details);
		warm.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(warm.getByteCount()));
		warm.compress(Bitmap.CompressFormat.PNG, 100, new java.io.ByteArrayOutputStream());
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		idle(60);
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start.png");
	}

	/** The activity with action MAIN and category LAUNCHER in src/main/AndroidManifest.xml, as a class name. */
	private static String launcherActivity() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element manifest = factory.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
		NodeList activities = manifest.getElementsByTagName("activity");
		for (int i = 0; i < activities.getLength(); i++) {
			Element activity = (Element) activities.item(i);
			if (has(activity, "action", "android.intent.action.MAIN") && has(activity, "category", "android.intent.category.LAUNCHER")) {
				String name = activity.getAttributeNS(ANDROID, "name");
				return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
			}
		}
		throw new IllegalStateException("no launcher activity in the manifest");
	}

	private static boolean has(Element activity, String tag, String name) {
		NodeList nodes = activity.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (name.equals(((Element) nodes.item(i)).getAttributeNS(ANDROID, "name"))) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper and gives background threads time, 50 ms a round. */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
