// Replacement for Motorola's LWT toolkit (no registry serves it), written from A008Chat's calls:
// a Canvas holding components top to bottom in the order added; up and down move the focus,
// other keys go to the focused component.
package com.motorola.lwt;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ComponentScreen extends Canvas {
  protected static final int BACKSPACE = -8; // The emulator's code for Backspace

  protected Vector components = new Vector();
  protected int focus = 0;

  public void add(InteractableComponent component) {
    component.screen = this;
    components.addElement(component);
    repaint();
  }

  protected void paint(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    int y = 2;
    for(int i = 0; i < components.size(); i++)
      y += ((InteractableComponent)components.elementAt(i))
               .paint(g, 2, y, getWidth() - 4, i == focus) + 2;
  }

  protected void keyPressed(int key) {
    // Typed characters arrive as their char codes; other keys as negative codes
    int action = key < 0 && key != BACKSPACE ? getGameAction(key) : 0;
    if(action == UP && focus > 0) focus--;
    else if(action == DOWN && focus < components.size() - 1) focus++;
    else ((InteractableComponent)components.elementAt(focus)).keyPressed(key, action);
    repaint();
  }
}
