// Replacement for Motorola's LWT toolkit (no registry serves it), written from A008Chat's calls:
// a box of rows lines of text, broken at '\n'; typed characters are added to the end and
// Backspace deletes the last one.
package com.motorola.lwt;

import javax.microedition.lcdui.Graphics;

public abstract class TextComponent extends InteractableComponent {
  protected String text;
  protected int rows;
  protected int columns;

  protected TextComponent(String text, int rows, int columns) {
    this.text = text;
    this.rows = rows;
    this.columns = columns;
  }

  public String getText() {
    return text;
  }

// Any thread may set the text; the screen shows it at its next paint
  public void setText(String text) {
    this.text = text;
    if(screen != null) screen.repaint();
  }

  protected int paint(Graphics g, int x, int y, int w, boolean focused) {
    int bw = Math.min(columns * font.charWidth('M') + 4, w);
    int bh = rows * font.getHeight() + 4;
    g.setColor(0);
    g.drawRect(x, y, bw - 1, bh - 1);
    if(focused) g.drawRect(x + 1, y + 1, bw - 3, bh - 3);
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.clipRect(x + 2, y + 2, bw - 4, bh - 4);
    g.setFont(font);
    String t = text;
    for(int row = 0; row < rows && t != null; row++) {
      int nl = t.indexOf('\n');
      String line = nl < 0 ? t : t.substring(0, nl);
      // The focused line that doesn't fit shows its end, where typing goes
      int lw = font.stringWidth(line);
      int lx = focused && lw > bw - 6 ? x + bw - 3 - lw : x + 3;
      g.drawString(line, lx, y + 2 + row * font.getHeight(), Graphics.TOP | Graphics.LEFT);
      t = nl < 0 ? null : t.substring(nl + 1);
    }
    g.setClip(cx, cy, cw, ch);
    return bh;
  }

  protected void keyPressed(int key, int action) {
    if(key >= ' ') setText(text + (char)key);
    else if(key == ComponentScreen.BACKSPACE && text.length() > 0)
      setText(text.substring(0, text.length() - 1));
  }
}
