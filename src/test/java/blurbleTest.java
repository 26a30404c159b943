/*
 * JUnit tests that drive the blurble sketch by hand: start launches it through PApplet.runSketch
 * and hands back a sketch whose frames advance only when frame calls handleDraw. Helpers set up
 * exact states first: placeBubbles stacks every Attractor on one point at rest, and food builds a
 * motionless Guy(false) that tests put into treasures. Tests then read fields, speeds or pixels,
 * and textAt samples the rendered image to tell which text lines are showing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import processing.core.PApplet;

// Each test starts a real sketch the way main does, lets it run setup() and one draw(), then
// stops its animation thread so that every further frame is drawn by the test, one at a time.
public class blurbleTest {

	static blurble start(blurble b) throws Exception {
		PApplet.runSketch(new String[] { "--bgcolor=#F0F0F0", "blurble" }, b);
		// Polls every 10 ms and fails after 1000 tries, about ten seconds, if the sketch never
		// reaches its second frame.
		for (int i = 0; b.frameCount < 2; i++) {
			assertTrue("the sketch did not start", i < 1000);
			Thread.sleep(10);
		}
		b.finished = true;
		// join blocks until the thread named Animation Thread exits, so no frame of its own can
		// still be running when the test starts changing fields.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Animation Thread"))
				t.join();
		return b;
	}

	static blurble start() throws Exception {
		return start(new blurble());
	}

	static void frame(blurble b) {
		b.handleDraw();
	}

	// Only text is drawn in black, so a blue value below 100 in the 20 rows above a baseline means
	// that text line is on screen.
	static boolean textAt(blurble b, int baseline) {
		// Scans 21 rows, baseline - 20 through baseline, across the full 200 pixel width.
		for (int y = baseline - 20; y <= baseline; y++)
			for (int x = 0; x < 200; x++)
				if ((b.get(x, y) & 0xFF) < 100)
					return true;
		return false;
	}

	static void placeBubbles(blurble b, float x, float y) {
		for (Object o : b.points) {
			blurble.Attractor a = (blurble.Attractor) o;
			a.x = x;
			a.y = y;
			a.dx = 0;
			a.dy = 0;
		}
	}

	static blurble.Guy food(blurble b, float x, float y) {
		// Guy is an inner class, so it must be built on the sketch instance.
		blurble.Guy t = b.new Guy(false);
		t.x = x;
		t.y = y;
		t.xspeed = 0;
		t.yspeed = 0;
		return t;
	}

	@Test
	public void startOpensWindowWithFontAndMovingBubblesShadingTheBackground() throws Exception {
		blurble b = start();
		assertTrue(b.frame.isVisible());
		assertEquals(200, b.width);
		assertEquals(200, b.height);
		assertEquals(30, b.g.textFont.getSize());
		assertEquals(15, b.points.size());
		blurble.Attractor a = (blurble.Attractor) b.points.get(0);
		float x = a.x, y = a.y;
		frame(b);
		assertEquals(x + a.dx, a.x, 0.001f);
		assertEquals(y + a.dy, a.y, 0.001f);
		// the cell at the top left corner is shaded by its distance to the closest bubble
		float closeness = 1000;
		for (Object o : b.points)
			closeness = Math.min(closeness, ((blurble.Attractor) o).distanceTo(0, 0));
		// A closest bubble 40 away gives 250 - 100 = 150; any distance over 100 gives a negative
		// value that constrain turns into 0.
		int shade = (int) PApplet.constrain(250 - 2.5f * closeness, 0, 255);
		int pixel = b.get(1, 1);
		// Bits 16 to 23 hold the red channel, checked within 1 to allow for rounding.
		assertEquals(shade, (pixel >> 16) & 0xFF, 1);
		assertEquals(255, pixel & 0xFF);
	}

	@Test
	public void titleScreenShowsTheFourLines() throws Exception {
		blurble b = start();
		assertEquals(b.TITLE, b.gamemode);
		for (int baseline : new int[] { 75, 120, 150, 175 })
			assertTrue(textAt(b, baseline));
		assertFalse(textAt(b, 25));
	}

	@Test
	public void clickStartsGameWithTenFoodAndTimerFromZero() throws Exception {
		blurble b = start();
		b.mouseClicked();
		assertEquals(10, b.treasures.size());
		frame(b);
		assertEquals(b.PLAYING, b.gamemode);
		assertTrue(b.score < 1);
		assertTrue(textAt(b, 25));
		assertFalse(textAt(b, 75));
	}

	@Test
	public void playSteersTowardMouseAwayFromNearestBubble() throws Exception {
		blurble b = start();
		placeBubbles(b, 0, 0);
		((blurble.Attractor) b.points.get(3)).x = 60;
		((blurble.Attractor) b.points.get(3)).y = 180;
		b.guy.x = b.guy.y = 100;
		b.guy.xspeed = b.guy.yspeed = 0;
		b.mouseX = 200;
		b.mouseY = 100;
		b.guy.move();
		// 0.2 toward the mouse, and 40 / 200 and -80 / 200 away from the nearest bubble
		assertEquals(0.4f, b.guy.xspeed, 0.0001f);
		assertEquals(-0.4f, b.guy.yspeed, 0.0001f);
		assertEquals(100.4f, b.guy.x, 0.0001f);
		assertEquals(99.6f, b.guy.y, 0.0001f);
	}

	@Test
	public void foodCloserThanTwentyIsCaughtFartherIsNot() throws Exception {
		blurble b = start();
		b.mouseClicked();
		placeBubbles(b, 100, 100);
		b.guy.x = b.guy.y = 100;
		b.guy.xspeed = b.guy.yspeed = 0;
		b.mouseX = b.mouseY = 100;
		// near sits 19 from the guy and far sits 21, one on each side of the limit.
		blurble.Guy near = food(b, 119, 100), far = food(b, 100, 121);
		b.treasures.clear();
		b.treasures.add(near);
		b.treasures.add(far);
		frame(b);
		assertFalse(b.treasures.contains(near));
		assertTrue(b.treasures.contains(far));
	}

	@Test
	public void gameEndsOnTheFrameAfterTheLastCatchKeepsTimeAndClickPlaysAgain() throws Exception {
		blurble b = start();
		b.mouseClicked();
		b.treasures.clear();
		// Food placed on the guy is caught on the first frame.
		b.treasures.add(food(b, b.guy.x, b.guy.y));
		frame(b);
		assertTrue(b.treasures.isEmpty());
		assertEquals(b.PLAYING, b.gamemode);
		frame(b);
		assertEquals(b.AFTER, b.gamemode);
		float time = b.score;
		// Waiting 200 ms lets the clock move, so an unchanged score proves the timer is frozen
		// after the game.
		Thread.sleep(200);
		frame(b);
		assertEquals(time, b.score, 0);
		assertTrue(textAt(b, 25));
		assertTrue(textAt(b, 75));
		b.mouseClicked();
		assertEquals(b.PLAYING, b.gamemode);
		assertEquals(10, b.treasures.size());
	}

	@Test
	public void clickDuringPlayChangesNothing() throws Exception {
		blurble b = start();
		b.mouseClicked();
		// Holding the list itself lets assertSame show that no new list was made.
		Object food = b.treasures;
		float starting = b.starting;
		Thread.sleep(50);
		b.mouseClicked();
		assertSame(food, b.treasures);
		assertEquals(starting, b.starting, 0);
	}

	@Test
	public void timerShowsTenthsOfSecondsCutNotRounded() throws Exception {
		final int[] now = { 0 };
		// Overriding millis lets the test set the clock by hand instead of waiting.
		blurble b = start(new blurble() {
			public int millis() {
				return now[0];
			}
		});
		b.mouseClicked();
		// 12385 ms is 12.385 s, so a cut value gives 12.3, whereas rounding would give 12.4.
		now[0] = 12385;
		frame(b);
		assertEquals(12.3f, b.score, 0.0001f);
	}

	@Test
	public void bubblesBounceOffTheWalls() throws Exception {
		blurble b = start();
		blurble.Attractor a = (blurble.Attractor) b.points.get(0);
		a.x = 0.5f;
		a.dx = -1;
		a.y = 199.5f;
		a.dy = 1;
		// 0.5 - 1 = -0.5 passes the left wall, and 199.5 + 1 = 200.5 passes the bottom.
		a.move();
		assertEquals(0, a.x, 0);
		assertEquals(1, a.dx, 0);
		assertEquals(200, a.y, 0);
		assertEquals(-1, a.dy, 0);
		a.x = 199.5f;
		a.dx = 1;
		a.y = 0.5f;
		a.dy = -1;
		a.move();
		assertEquals(200, a.x, 0);
		assertEquals(-1, a.dx, 0);
		assertEquals(0, a.y, 0);
		assertEquals(1, a.dy, 0);
	}

	@Test
	public void speedIsCappedAtThreeAndAWallStopsAndHalvesIt() throws Exception {
		blurble b = start();
		b.mouseX = b.mouseY = 100;
		placeBubbles(b, 100, 100);
		b.guy.x = b.guy.y = 100;
		b.guy.xspeed = 3.8f; // plus 0.2 toward the mouse gives 4 by 3, speed 5
		b.guy.yspeed = 3;
		b.guy.move();
		// Speed 5 scaled down to 3 is a factor of 0.6: 4 × 0.6 = 2.4 and 3 × 0.6 = 1.8.
		assertEquals(2.4f, b.guy.xspeed, 0.0001f);
		assertEquals(1.8f, b.guy.yspeed, 0.0001f);
		placeBubbles(b, 199, 100);
		b.guy.x = 199;
		b.guy.y = 100;
		b.guy.xspeed = 2.8f;
		b.guy.yspeed = 0;
		b.mouseX = 300;
		// 2.8 plus 0.2 toward the mouse gives 3, so the guy would reach 202; it is held at 200 and
		// its x speed halved to 1.5.
		b.guy.move();
		assertEquals(200, b.guy.x, 0);
		assertEquals(1.5f, b.guy.xspeed, 0.0001f);
	}
}
