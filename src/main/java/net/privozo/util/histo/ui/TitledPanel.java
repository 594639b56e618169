/*
 * Builds a BorderLayout panel with a title strip in NORTH holding left, centre and right
 * containers placed through GBH, vertical glue in SOUTH, and content set into CENTER. Subclasses
 * can supply their own containers through the create factory methods. setBackground passes the
 * colour on to all three containers, and a close button can be added to the strip.
 */
package net.privozo.util.histo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.privozo.util.GBH;

/**
 * A panel with a title bar across the top holding left, centre and right decorations,
 * plus an optional close button at the top right. The content is placed in the centre.
 */
public class TitledPanel extends JPanel implements SwingConstants {
  /**
   * Applied to both this panel and its title strip in the constructor.
   */
  public static final Color DEFAULT_BACKGROUND_COLOR = Color.decode("0x99ccff");

  private final Container leftContainer, rightContainer, centreContainer;

  /**
   * The factory methods are called from this class's constructor, so an override runs before the
   * subclass's own fields are initialised.
   */
  protected Container createLeftContainer(){
    return new JPanel();
  }

  protected Container createCentreContainer(){
    return new JPanel();
  }

  protected Container createRightContainer(){
    return new JPanel();
  }

  public TitledPanel(){
    super(new BorderLayout());

    leftContainer = createLeftContainer();
    centreContainer = createCentreContainer();
    rightContainer = createRightContainer();

    JPanel titlePanel = new JPanel();
    gbh = new GBH(titlePanel);
    gbh.add(0,0,1,2,GBH.BOTH, 1.0,1.0,GBH.NW, leftContainer);
    gbh.add(1,0,1,2,GBH.BOTH, 1.0,1.0,GBH.NORTH, centreContainer);
    // rightDecorationY is still 0 here, because field initialisers run before the constructor
    // body.
    gbh.add(2,rightDecorationY,1,1,GBH.BOTH,1.0,1.0,GBH.NE,rightContainer);

    Color c = DEFAULT_BACKGROUND_COLOR;
    this.setBackground(c);
    titlePanel.setBackground(c);
    add("North", titlePanel);

    // Vertical glue takes the SOUTH slot, leaving CENTER for setContentContainer.
    add("South", Box.createVerticalGlue());
  }

  public void setContentContainer(Component component){
    // Adding to CENTER replaces any component previously placed there under BorderLayout.
    this.add("Center", component);
  }

  public void setLeftDecoration(Component decoration){
    // Each decoration setter empties its container first, so at most one decoration is shown; null
    // simply clears it.
    leftContainer.removeAll();
    if (decoration != null){
      leftContainer.add(decoration);
    }
  }

  public void setCentreDecoration(Component decoration){
    centreContainer.removeAll();
    if (decoration != null){
      centreContainer.add(decoration);
    }
  }

  public void setRightDecoration(Component decoration){
    rightContainer.removeAll();
    if (decoration != null){
      rightContainer.add(decoration);
    }
  }

  public void setCloseButton(Component closeButton){
    // The close button's placement depends on rightDecorationY, which is 0 unless it is changed
    // from within this package.
    if (rightDecorationY == 0){
      gbh.add(3,0,1,1,GBH.NONE,1.0,1.0,GBH.NE,closeButton);
    } else {
      gbh.add(2,0,1,1,GBH.NONE,1.0,1.0,GBH.NE,closeButton);
    }
  }

  GBH gbh;
  int rightDecorationY = 0;

  /**
   * The JPanel super constructor can call this override before the containers are assigned, hence
   * the null checks.
   */
  public void setBackground(Color c){
    super.setBackground(c);
    if (leftContainer != null) {
      leftContainer.setBackground(c);
    }
    if (centreContainer != null){
      centreContainer.setBackground(c);
    }
    if (rightContainer != null){
      rightContainer.setBackground(c);
    }
  }
}
