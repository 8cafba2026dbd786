package com.fentetor.racemonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would: the host's part that Android would do (starting the activities
 * the app asks for, running the main looper) and a person's part (tapping, typing, reading).
 */
public class Driver {
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> sentIntents = new ArrayList<>();

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(controller);
		// As on Android, the window is laid out (and its menu made) in the same step as the resume,
		// before any answer from the network: requests sent while it starts are held until then.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			controller.setup();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		idle(300);
		return controller.get();
	}

	/** Leaves the app: ends every open activity, so that none keeps a connection into the next test. */
	public void close() {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).destroy();
		}
		stack.clear();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for about ms milliseconds of real time, starting what the app asks for. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			sleep(25);
		} while (System.currentTimeMillis() < end);
	}

	/** Idles until the condition holds; false after ms milliseconds without it. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle(50);
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void follow() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.fentetor.racemonitor")) {
				try {
					start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			} else {
				sentIntents.add(intent);
			}
		}
		if (stack.size() > 1 && top().isFinishing()) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			done.pause().stop().destroy();
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	/** The top-most dialog that is still showing. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The window a person sees on top: a showing dialog, else the top activity. */
	public View screen() {
		return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/**
	 * What shows the text: a view whose whole text it is, else one that contains it. When nothing shown
	 * does, a list that holds a row with the text is scrolled to it first, as a person would.
	 */
	public View find(String text) {
		View found = shown(text.toLowerCase());
		if (found == null && scroll(screen(), text.toLowerCase())) {
			found = shown(text.toLowerCase());
		}
		if (found == null) {
			throw new AssertionError("nothing on screen shows \"" + text + "\": " + texts());
		}
		return found;
	}

	/** The screen first, then the activity behind a dialog; in each, a whole-text match first. */
	private View shown(String text) {
		for (View root : new View[] {screen(), top().getWindow().getDecorView()}) {
			for (boolean exact : new boolean[] {true, false}) {
				View found = find(root, text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean scroll(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (find(list.getAdapter().getView(i, null, list), text, false) != null) {
					list.setSelection(i);
					idle(300);
					return true;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (scroll(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A visible view in this tree that shows the text, whole (exact) or in part; a row not yet on screen counts. */
	private static View find(View view, String text, boolean exact) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		for (CharSequence shown : new CharSequence[] {view instanceof TextView ? ((TextView) view).getText() : null, view.getContentDescription()}) {
			if (shown != null && (exact ? shown.toString().trim().equalsIgnoreCase(text) : shown.toString().toLowerCase().contains(text))) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps what shows the text: a list row through its list, otherwise the nearest clickable view. */
	public void click(String text) {
		View view = find(text);
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (list.getOnItemClickListener() == null && sharing(list.getRootView(), list) != null) {
					list = sharing(list.getRootView(), list);
				}
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				idle(500);
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				idle(500);
				return;
			}
		}
		view.performClick();
		idle(500);
	}

	/** Long-presses the list row that shows the text. */
	public void longClick(String text) {
		View view = find(text);
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (list.getOnItemLongClickListener() == null && sharing(list.getRootView(), list) != null) {
					list = sharing(list.getRootView(), list);
				}
				if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
				} else {
					list.showContextMenuForChild(v);
				}
				idle(500);
				return;
			}
		}
		view.performLongClick();
		idle(500);
	}

	/** Another list showing the same rows, such as the one lying over a names column: a finger lands on it. */
	private static AdapterView<?> sharing(View view, AdapterView<?> list) {
		if (view instanceof AdapterView && view != list && ((AdapterView<?>) view).getAdapter() == list.getAdapter()) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = sharing(((ViewGroup) view).getChildAt(i), list);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Touches what shows the text through its window, as a finger would: down, held for ms, up. */
	public void press(String text, long ms) {
		View root = find(text).getRootView();
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		root.draw(frame); // the frames a screen would have drawn by now: they end scrolls (a pager turned by its tab)
		root.draw(frame);
		View view = find(text);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
	}

	/** Types into the shown field whose hint holds hint, or into the first shown field when hint is empty. */
	public void type(String hint, String text) {
		EditText field = field(screen(), hint.toLowerCase());
		if (field == null) {
			throw new AssertionError("no field \"" + hint + "\"");
		}
		field.requestFocus();
		field.setText(text);
		idle(300);
	}

	private static EditText field(View view, String hint) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof EditText && (hint.isEmpty() || String.valueOf(((EditText) view).getHint()).toLowerCase().contains(hint))) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Picks the options-menu item with this title from the window's own menu, the one the action bar
	 * shows, as a tap on it would; "Home" is the action bar's home button.
	 */
	public void menu(String title) {
		Activity activity = top();
		if (title.equalsIgnoreCase("Home")) {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home).setTitle("Home"));
			idle(500);
			return;
		}
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && String.valueOf(menu.getItem(i).getTitle()).equalsIgnoreCase(title)) {
				ReflectionHelpers.callInstanceMethod(menu, "performItemAction",
						ClassParameter.from(MenuItem.class, menu.getItem(i)), ClassParameter.from(int.class, 0));
				idle(500);
				return;
			}
		}
		throw new AssertionError("no menu item \"" + title + "\"");
	}

	public void back() {
		if (dialog() != null) {
			dialog().onBackPressed();
		} else {
			top().onBackPressed();
		}
		idle(500);
	}

	/** The texts a person sees, top window first, one string. */
	public String texts() {
		return (dialog() != null ? texts(dialog().getWindow().getDecorView()) + " || " : "") + texts(top().getWindow().getDecorView());
	}

	/** The texts shown in one view. */
	public String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public boolean shows(String text) {
		return texts().contains(text);
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText().toString().replaceAll("\\s+", " ").trim()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the top activity, and a showing dialog over it, into a PNG. */
	public void screenshot(String path) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog() != null) {
			View window = dialog().getWindow().getDecorView();
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
