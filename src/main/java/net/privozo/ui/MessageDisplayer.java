package net.privozo.ui;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Displays messages for the user via a dialog box, using a particular parent for blocking the application.
 * 
 * Throwables are shown either as their message or, if expandStackTrace is set, as their full stack trace.
 *   
 * 
 */
public class MessageDisplayer
   {
   /**
    * When true, Throwables are shown as full stack traces instead of their message.
    */
   private boolean expandStackTrace; // false by default
   private final Component messageParent;

   /**
    * @param parent Parent window to block with modal dialogs shown by this class
    */
   public MessageDisplayer(Component parent)
      {
      this.messageParent = parent;
      }

   public boolean isExpandStackTrace()
      {
      return expandStackTrace;
      }
   public void setExpandStackTrace(boolean yes)
      {
      this.expandStackTrace = yes;
      }

   /**
    * Same as message() with JOptionPane.INFORMATION_MESSAGE as {@code msgtype}.
    */
   public void message(Object msg, String title)
      { message(msg, title, JOptionPane.INFORMATION_MESSAGE); }
   
   /**
    * Show a message to the user in a modal dialog, on the event dispatch thread.
    * A Throwable is shown as its stack trace if expandStackTrace is set, else as its message; other objects
    * are shown via toString() (null as "- No message -").
    * 
    * @param msgtype Includes:
    *    JOptionPane.ERROR_MESSAGE, JOptionPane.INFORMATION_MESSAGE, JOptionPane.WARNING_MESSAGE, JOptionPane.QUESTION_MESSAGE
    */
   public void message(final Object msg, final String title, final int msgtype)
      {
      // Off the event dispatch thread, the dialog is posted there and this method returns at once,
      // before the user sees it. On that thread, the modal dialog blocks until dismissed.
      if (! SwingUtilities.isEventDispatchThread())
         {
         SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
               { message(msg, title, msgtype); }
            });
         }
      else
         {
         String s;
         if (msg instanceof Throwable)
            {
            if (expandStackTrace)
               {
               StringWriter sw = new StringWriter();
               PrintWriter pw = new PrintWriter(sw);
               ((Throwable)msg).printStackTrace(pw);
               // Closing the PrintWriter flushes it into the StringWriter before the text is read.
               pw.close();
               s = sw.toString();
               }
            else
               {
               // A Throwable without a message is shown via toString(), which names its class.
               s = ((Throwable) msg).getMessage();
               if (s == null)
                  { s = msg.toString(); }
               }
            }
         else if (msg != null)
            { s = msg.toString(); }
         else 
            {s = "- No message -";}

         // A null parent makes JOptionPane use its default frame.
         JOptionPane.showMessageDialog(messageParent,s,title,msgtype);
         }
      }

   /**
    * Same as message() with default of {@code title} {@code Error} and error icon.
    * @param msg
    */
   public void errorMessage(Object msg)
      { errorMessage(msg,"Error"); }
   
   /**
    * Same as message() with default of JOptionPane.ERROR_MESSAGE replacing {@code msgtype}.
    * @param msg
    */
   public void errorMessage(Object msg, String title)
      { message(msg,title, JOptionPane.ERROR_MESSAGE); }
   
   /**
    * Dialog to confirm an action combines a prompt with Yes and No buttons
    * @param text   Text shown in the dialog
    * @param title   Text put in dialog's title bar
    * @return       True if Yes was pressed, else false is returned
    */
   public boolean confirm(String text, String title)
      {
      // No and closing the dialog both give false. Unlike message(), this runs on the calling
      // thread and waits for the answer.
      return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(messageParent, text, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      }
   
   }
