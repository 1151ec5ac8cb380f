// Replacement for Motorola's LWT toolkit (no registry serves it), written from A008Chat's calls:
// a one-line text box, columns wide.
package com.motorola.lwt;

public class TextField extends TextComponent {
  public TextField(String text, int columns) {
    super(text, 1, columns);
  }
}
