// Replacement for Motorola's LWT toolkit (no registry serves it), written from A008Chat's calls:
// a component of a ComponentScreen that paints itself in its font, takes keys while it has the
// focus and tells its listener of events.
package com.motorola.lwt;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class InteractableComponent {
  protected Font font = Font.getDefaultFont();
  protected ComponentListener listener;
  protected ComponentScreen screen; // Set by ComponentScreen.add

  public void setFont(Font font) {
    this.font = font;
  }

  public void setComponentListener(ComponentListener listener) {
    this.listener = listener;
  }

// Paints the component at x, y, at most w wide; returns the height used
  protected abstract int paint(Graphics g, int x, int y, int w, boolean focused);

// A key while focused: its code, and its game action (0 for a typed character)
  protected abstract void keyPressed(int key, int action);
}
