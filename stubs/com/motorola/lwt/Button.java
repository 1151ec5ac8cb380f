// Replacement for Motorola's LWT toolkit (no registry serves it), written from A008Chat's calls:
// a box with a label; FIRE while it has the focus calls its listener with the button as source.
package com.motorola.lwt;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Button extends InteractableComponent {
  protected String label;

  public Button(String label) {
    this.label = label;
  }

  protected int paint(Graphics g, int x, int y, int w, boolean focused) {
    int bw = Math.min(font.stringWidth(label) + 8, w);
    int bh = font.getHeight() + 4;
    g.setColor(0);
    // The focused button is drawn filled, its label in white
    if(focused) g.fillRect(x, y, bw, bh);
    else g.drawRect(x, y, bw - 1, bh - 1);
    g.setColor(focused ? 0xffffff : 0);
    g.setFont(font);
    g.drawString(label, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
    return bh;
  }

  protected void keyPressed(int key, int action) {
    if(action == Canvas.FIRE && listener != null) listener.processComponentEvent(this, 0);
  }
}
