import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import processing.core.PApplet;
import processing.core.PFont;

public class blurble extends PApplet {

	Guy guy;
	HashSet treasures = new HashSet();
	
	public void setup() {
		PFont myFont = loadFont("BradleyHandITC-30.vlw"); 
		textFont(myFont);
		size(200,200);
		noStroke();
		frameRate(30);
		for(int i = 0; i < NUMATTRACTORS; i++)
			points.add(new Attractor());
		
		guy = new Guy(true);
	}
	
	//modes of gamestate. there must be a better way to do this.
	int TITLE = 1;
	int PLAYING = 2;
	int AFTER = 3;
	int gamemode = TITLE;
	
	float starting; //holds the start of time so that score is computed in num of msec since game started.
	
	public void mouseClicked() {
		//when the mouse is clicked on the title or end screen it starts a game.
		if(gamemode == TITLE || gamemode == AFTER) {
			gamemode = PLAYING;
			treasures = new HashSet();
			for (int i = 0; i < 10; i++) {
				treasures.add(new Guy(false));
			}
			starting = millis();
		}
	}

	float score;//holds the elapsed time of the current or last game.
	public void draw() {
		background(0);
		fill(255);
		//move the bubbles and sum up their speeds.
		moveAttractors();
		float speedSum = 0;
		for(int i = 0; i < NUMATTRACTORS; i++) {
			Attractor a = ((Attractor)points.get(i));
			speedSum += abs(a.dx) + abs(a.dy);
		}
		doBackground();
		//the text-colors on the screen only.
		fill(0);
		if(gamemode == TITLE || gamemode == AFTER) {
			text("Blurble", 20, 75);
			text("in bubble land", 10, 120);
			text("catch the food", 10, 150);
			text("click to play", 10, 175);
		}
		if(gamemode == PLAYING) {
			// Example: 12345 ms elapsed gives 123.45, which is truncated to 123 and then shown as
			// 12.3 seconds.
			score = millis() - starting; //convert to just msec.
			score /= 100.0f; //go to tenths of second
			score = parseInt(score); //chop-chop
			score /= 10.0f;
		}
		if(gamemode == PLAYING || gamemode == AFTER) {
			text("time:"+score, 10, 25);
		}
		// The check runs before this frame's catches, so the game ends one frame after the last
		// treasure is caught.
		if(gamemode == PLAYING && treasures.size() == 0) {
			gamemode = AFTER;
		}
		
// draw the ball.
		guy.move();
		guy.draw();
// draw the treasures.
		Iterator it = treasures.iterator();
		while(it.hasNext()) {
			Guy t = (Guy) it.next();
			t.move();
			t.draw();
//check if the guy hit the treasure.
			if(mag(t.x - guy.x, t.y - guy.y) < 20) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// looping over the set.
				it.remove();
			}
		}

	}
	
	
	
	class Guy {
		//move the guy
		//draw the guy
		//current point
		
		float x = 100;
		float y = 100;
		
		float xspeed = .1f;
		float yspeed = .1f;
		
		boolean player;
		
		float closest; //the distance to the closest bubble
		float gx, gy; //the goal which the blob is heading to
		
		
		Guy(boolean p) {
			if(!p) {
				x = random(200);
				y = random(200);
			}
			player = p;
			gx = random(200);
			gy = random(200);
		}
		
		public void draw() {
			float fvalue =closest * 3;
			//farther bubbles make for a brighter color
			if(player)
				fill(fvalue,0,0,40);
			else
				fill(0,fvalue,0,200);
		}
		
		public void move() {
// check which bubble is the closest, then push away from that one in proportion to the distance.
			closest = 400; //start high so that any bubble is closer
			int saved = -1;
			for(int i = 0; i < NUMATTRACTORS; i++) {
				float dist = ((Attractor)points.get(i)).distanceTo(x,y);
				if (dist < closest) {
					saved = i;
					closest = dist;
				}
			}
			// Saved cannot stay -1 while at least one bubble exists: everything is kept within
			// 0..200, so no distance exceeds about 283, which is below 400.
			Attractor c = (Attractor)points.get(saved); //the closest thing to the ball.
			xspeed += (x - c.x)/200f;
			yspeed += (y - c.y)/200f;
			
			float angle = 0;
			if(player)			
				angle = atan2(mouseY-y, mouseX-x);
			else
				angle = atan2(gy-y, gx-x);
			float momentum = .2f;
			float dx = momentum*cos(angle);
			float dy = momentum*sin(angle);
					
			xspeed += dx;
			yspeed += dy;
			
			//there must be 300 in the numerator, and 20 in the denominator for a reasonable looking pen size.
			float shade = closest * 3;
			// Pen size is 15 when touching a bubble and 7.5 at distance 50. From about 93 away it
			// stays at the minimum of 1. Treasures get half the size.
			float penSize = (300-shade)/20.0f;
			if(!player) penSize /= 2;
			if(penSize < 1) penSize = 1;
			strokeWeight(penSize);
			if(player)
				stroke(shade,0,0,40);
			else
				stroke(0,shade,0,40);
			// The line runs 10 pixels (0.2 * 50) from the position towards the mouse or goal. This
			// is the visible mark for each guy.
			line(x,y,x+50*dx,y+50*dy);
			// Stroke is switched off again so the background cells and the text draw without
			// outlines.
			noStroke();
			
			
// make the ball hit the walls, at 200,200.
			x += xspeed;
			y += yspeed;
			// At a wall the speed is halved, not reversed.
			if(x < 0) { x = 0; xspeed *= .5f; }
			if(y < 0) { y = 0; yspeed *= .5f; }
			if(x > 200) { x = 200; xspeed *= .5f; }
			if(y > 200) { y = 200; yspeed *= .5f; }

//limit the speed of the ball.
			float maxSpeed = 3;
			float speedOfBall = sqrt(pow(xspeed,2) + pow(yspeed,2));
			// This caps the magnitude at 3 and keeps the direction.
			if(speedOfBall > maxSpeed) {
				angle = atan2(yspeed,xspeed);
				xspeed = maxSpeed * cos(angle);
				yspeed = maxSpeed * sin(angle);
			}
		}
		
	}
	
	Random die = new Random();
	ArrayList points = new ArrayList(); //bubbles
	class Attractor {
		public float x;
		public float y;
		public float dx;
		public float dy;
		public Attractor() {
			x = random(200);
			y = random(200);
			dx = -random(-1,1);
			dy = -random(-1,1);
		}
		public void move() {
			x += dx;
			if(x < 0) {
				x = 0;
				dx = abs(dx);
			}
			if (x > 200) {
				x = 200;
				dx = -abs(dx);
			}
			y += dy;
			if(y < 0) {
				y = 0;
				dy = abs(dy);
			}
			if (y > 200) {
				y = 200;
				dy = -abs(dy);
			}
		}
		public float distanceTo(float x1, float y1) {
			return dist(x1,y1,x, y);
		}
	}
	
	
	float y = 100;
	int NUMATTRACTORS = 15;
	public void doBackground() {
		// The background uses 2-pixel cells: 100 by 100 cells, each checking every bubble, every
		// frame.
		for(int x = 0; x < 200; x+=2) {
			for(int y = 0; y  < 200; y+=2) {
		
				float closeness = 1000;
				for(int i = 0; i < NUMATTRACTORS; i++) {
					float distance = ((Attractor)points.get(i)).distanceTo(x,y);
					if (distance < closeness) {
						closeness = distance;
					}
				}
				
				// Shade is 250 on a bubble and falls to 0 at distance 100.
				float shade = (250 - 2.5f*closeness);
				fill(shade, shade, 255);
				rect(x,y,2,2);
			}
		}
	}
	
	public void moveAttractors() {
		for(int i = 0; i < NUMATTRACTORS; i++) 
			((Attractor)points.get(i)).move();
		
	}
	
	static public void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#F0F0F0", "blurble" });
	}
}
