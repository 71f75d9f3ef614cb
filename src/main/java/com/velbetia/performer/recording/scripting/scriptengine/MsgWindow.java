/*
 * Shows a recording error in an AWT frame with one or two centred message lines and Exit
 * Application and Resume buttons. viewMsg fills the labels and opens the window only if it is not
 * already showing, and setVisible packs it and places it at 70,50. A button press goes through
 * SymAction, which writes the button's action code as one byte to the stream from setEventOutput,
 * if one is set, and disposes the frame; Exit also ends the JVM with status 2000. The window close
 * box reaches an empty handler, so closing the frame that way does nothing.
 */
package com.velbetia.performer.recording.scripting.scriptengine;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;

/**
 * Class MsgWindow.
 */
public class MsgWindow extends Frame
{
  /**
   * These are the codes sendEvent writes for Resume and Exit. OutputStream.write sends only the
   * low 8 bits, which hold both values unchanged.
   */
  public static final int RESUME_ACTION = 10;
  public static final int EXIT_ACTION = 11;

  /**
   * Optional receiver of the button codes; while it is null, a button press only disposes the
   * window.
   */
  private OutputStream mEventOutput;

  /**
   * Set by addNotify so that the inset shift is applied to the components only once, even if the
   * peer is created again.
   */
  boolean fComponentsAdjusted = false;
  Panel panel_buttons = new Panel();  //FlowLayout
  Button button_exit = new Button();
  Button button_resume = new Button();

  Panel panel_msgs = new Panel();  //GridLayout
  Label label_msg = new Label();
  Label label_msg2 = new Label();



  /**
   * Method viewMsg.
   * @param msg
   */
  public void viewMsg(String msg)
  {
    if (isVisible())
    { 
      // A call while the window is showing is dropped, so the first message stays on screen and
      // later ones are lost.
      return; 
    }

    label_msg.setText(msg);
    // Hides the second label so that a one-line message shows no empty line; the two-argument
    // overload shows the label again.
    label_msg2.setVisible(false);
    this.setVisible(true);
  }


  /**
   * Method viewMsg.
   * @param msg
   * @param msg2
   */
  public void viewMsg(String msg, String msg2)
  {
    if (isVisible())
    { 
      return; 
    }

    label_msg.setText(msg);
    label_msg2.setText(msg2);
    label_msg2.setVisible(true);
    this.setVisible(true);
  }

  /**
   * Method setEventOutput.
   * @param eventOutput
   */
  public void setEventOutput(OutputStream eventOutput)
  {
    mEventOutput = eventOutput;
  }


  /**
   * Constructor MsgWindow.
   */
  public MsgWindow()
  {
    // The pixel bounds set below are only initial values; BorderLayout and GridLayout recompute
    // positions and sizes when pack runs in setVisible(true).
    panel_buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 12));
    panel_msgs.setLayout(new GridLayout(2,1,0,0));
    label_msg.setAlignment(Label.CENTER);
    label_msg2.setAlignment(Label.CENTER);
    setLayout(new BorderLayout(0,0));

    setBackground(Color.lightGray);
    setFont(new Font("SansSerif", Font.PLAIN, 12));
    setSize(400,300);
    // Calls the overridden setVisible(false), which skips pack and keeps the frame hidden.
    setVisible(false);
    panel_buttons.setFont(new Font("SansSerif", Font.PLAIN, 12));
    panel_buttons.setBounds(0,253,400,47);

    button_exit.setLabel("Exit Application");
    panel_buttons.add(button_exit);
    button_exit.setFont(new Font("SansSerif", Font.PLAIN, 12));
    button_exit.setBounds(118,12,96,23);

    button_resume.setLabel("Resume");
    panel_buttons.add(button_resume);
    button_resume.setFont(new Font("SansSerif", Font.PLAIN, 12));
    button_resume.setBounds(219,12,62,23);

    add("South", panel_buttons);

    panel_msgs.setFont(new Font("SansSerif", Font.PLAIN, 12));
    panel_msgs.setBounds(0,0,400,253);
    label_msg.setText("text");
    panel_msgs.add(label_msg);
    label_msg.setFont(new Font("SansSerif", Font.PLAIN, 12));
    label_msg.setBounds(0,0,400,126);
    panel_msgs.add(label_msg2);
    label_msg2.setFont(new Font("SansSerif", Font.PLAIN, 12));
    label_msg2.setBounds(0,126,400,126);

    add("Center", panel_msgs);

    setTitle("Recording Error");

    // SymWindow routes closing to the empty MsgWindow_WindowClosing, and SymAction dispatches by
    // event source to the two button handlers.
    SymWindow aSymWindow = new SymWindow(this);
    this.addWindowListener(aSymWindow);

    //button actions
    SymAction lSymAction = new SymAction();
    button_exit.addActionListener(lSymAction);
    button_resume.addActionListener(lSymAction);
  }


  /**
   * Method setVisible.
   * @param b
   */
  public void setVisible(boolean b)
  {
    if (b)
    {
      // Each show repacks the frame to its preferred size and moves it to 70,50, replacing any
      // size or position set earlier.
      pack();
      setLocation(70, 50);
    }
    super.setVisible(b);
  }


  /**
   * Method main.
   * @param args
   */
  static public void main(String args[])
  {
    (new MsgWindow()).setVisible(true);
  }


  /**
   * Method addNotify.
   */
  public void addNotify()
  {
    // The size is read before super.addNotify creates the peer, and the insets are read after it.
    // The frame then grows by the insets and each component moves by the top-left inset: with
    // insets left 4 and top 23, a component at 0,0 moves to 4,23.
    Dimension d = getSize();
    super.addNotify();

    if (fComponentsAdjusted) return;

    // Adjust components according to insets
    Insets insets = getInsets();
    setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
    Component components[] = getComponents();

    for (int i = 0; i < components.length; i++)
    {
      Point p = components[i].getLocation();
      p.translate(insets.left, insets.top);
      components[i].setLocation(p);
    }

    fComponentsAdjusted=true;
  }


  /**
   * Method MsgWindow_WindowClosing.
   * @param event
   */
  void MsgWindow_WindowClosing(WindowEvent event)
  {
  }


  /**
   * Method buttonExit_ActionPerformed.
   * @param event
   */
  void buttonExit_ActionPerformed(ActionEvent event)
  {
    // The code is sent before dispose and exit so that a listener learns of the choice.
    // System.exit ends the whole JVM, not only this window.
    sendEvent(EXIT_ACTION);
    dispose();
    System.exit(2000);
  }


  /**
   * Method buttonResume_ActionPerformed.
   * @param event
   */
  void buttonResume_ActionPerformed(ActionEvent event)
  {
    sendEvent(RESUME_ACTION);
    dispose();
  }


  /**
   * Method sendEvent. Writes the pressed button's code to the event output, if one is set.
   * @param action
   */
  private void sendEvent(int action)
  {
    // Write errors are printed and swallowed, so the button handlers still dispose the window, and
    // Exit still exits.
    if (mEventOutput == null) return;
    try
    {
      // Flushes so the single byte leaves any buffer before the window goes away or the JVM exits.
      mEventOutput.write(action);
      mEventOutput.flush();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }



  /**
   * Inner class SymAction.
   */
  class SymAction implements ActionListener
  {
    /**
     * Method actionPerformed.
     * @param event
     */
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();
      // Events from sources other than the two buttons are ignored.
      if (object == button_exit)
        buttonExit_ActionPerformed(event);
      else if (object == button_resume)
        buttonResume_ActionPerformed(event);
    }
  }


  /**
   * Nested class SymWindow.
   */
  static class SymWindow extends WindowAdapter
  {
    private final MsgWindow adaptee;

    /**
     * Constructor SymWindow.
     * @param adaptee
     */
    SymWindow(MsgWindow adaptee)
    {
      this.adaptee = adaptee;
    }


    /**
     * Method windowClosing.
     * @param event
     */
    public void windowClosing(WindowEvent event)
    {
      Object object = event.getSource();
      // Only closing events from the frame this adapter was built for are passed on.
      if (object == adaptee)
      {
        adaptee.MsgWindow_WindowClosing(event);
      }
    }
  }
}
