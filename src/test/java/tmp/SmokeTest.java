package tmp;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner; import org.robolectric.Robolectric;
import android.support.v7.widget.SwitchCompat;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest { @Test public void t() { android.app.Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get(); SwitchCompat s = new SwitchCompat(a); a.setContentView(s); s.measure(100,100); System.out.println("OK " + a + " " + System.getProperty("os.arch")); } }
