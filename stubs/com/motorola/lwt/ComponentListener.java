// Replacement for Motorola's LWT toolkit (no registry serves it), written from A008Chat's calls:
// told of a component's events, such as a press of a Button.
package com.motorola.lwt;

public interface ComponentListener {
  public void processComponentEvent(Object source, int type);
}
