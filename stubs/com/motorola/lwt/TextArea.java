// Replacement for Motorola's LWT toolkit (no registry serves it), written from A008Chat's calls:
// a text box of rows lines, columns wide.
package com.motorola.lwt;

public class TextArea extends TextComponent {
  public TextArea(String text, int rows, int columns) {
    super(text, rows, columns);
  }
}
