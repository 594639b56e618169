package net.privozo.ui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.privozo.ui.widget.BlockingPane;
import net.privozo.util.BackgroundRunner;
import net.privozo.util.BackgroundTask;

/**
 * The default implementation of BackgroundRunner, running tasks via SwingWorkers and blocking the UI
 * with a BlockingPane while any task is running. It also provides errorMessage() for reporting errors.
 * 
 * 
 */
public class DefaultBackgroundRunner implements BackgroundRunner
{
   private final BlockingPane blockingPane = new BlockingPane();
   private String titleForErrors;
   private Component parentForMessages;

   public DefaultBackgroundRunner()
   {
      this(null,null);
   }
   public DefaultBackgroundRunner(String titleForErrors, Component parentForMessages)
   {
      this.titleForErrors = titleForErrors;
      this.parentForMessages = parentForMessages;
      try { 
         // Reads the system property "<runtime class name>.debugVerbose", so a subclass uses its
         // own name. If the property cannot be read, the flag stays false.
         this.debugVerbose = Boolean.getBoolean(getClass().getName() + ".debugVerbose");
      }
      catch(SecurityException ex) {}
      // The pane's Cancel button only fires this property; it cancels the cancellable running tasks.
      blockingPane.addPropertyChangeListener(BlockingPane.PROPERTY_CANCELLED, new PropertyChangeListener()
         {
         public void propertyChange(PropertyChangeEvent evt)
            {
            List<MySwingWorker> running;
            synchronized (workers) { running = new ArrayList<>(workers); }
            for (MySwingWorker worker : running)
               {
               if (worker.task.getCanCancel()) { cancelBackgroundTask(worker.task, true); }
               }
            }
         });
   }
   /**
    * @param titleForErrors the titleForErrors to set
    */
   public void setTitleForErrors(String titleForErrors)
   {
      this.titleForErrors = titleForErrors;
   }

   /**
    * @param parentForMessages the parentForMessages to set
    */
   public void setParentForMessages(Component parentForMessages)
   {
      this.parentForMessages = parentForMessages;
   }

   /** Return the pane that blocks the UI while tasks are running */
   public BlockingPane getBlockingPane()
   {
      return blockingPane;
   }

   /**
    * Tasks currently running. Every access below locks on this set, and done() notifies on it when
    * a task finishes.
    */
   private Set<MySwingWorker> workers = new HashSet<>(); // of MySwingWorkers

   // The wrapper that subclasses SwingWorker to delegate to our BackgroundTask
   class MySwingWorker extends SwingWorker
   {
      final BackgroundTask task;
      final Consumer publisher = new Consumer() {
         @Override
         public void accept(Object param)
         {
            MySwingWorker.this.publish(param);
         }
      };

      /**
       * Create a new SwingWorker to delegate to the given task.
       * @param task
       */
      MySwingWorker(BackgroundTask task)
      {
         this.task = task;
      }
      @Override
      protected Object doInBackground() throws Exception
      {
         // Runs off the event dispatch thread. The publisher lets the task publish partial results,
         // which arrive in process() on the event dispatch thread.
         return task.generateResult(publisher);
      }
      @Override
      protected void process(List chunks)
      {
         task.processPartial(chunks);
      }
      @Override
      protected void done()
         {
         // Runs on the event dispatch thread once the task has ended by any route, including
         // cancellation.
         boolean allDone = false;
         synchronized (workers)
            {
            workers.remove(this);
            allDone = workers.isEmpty();
            // Wakes waitForBackgroundToFinish() callers, which then re-check whether the set is
            // empty.
            workers.notifyAll();
            }
         if (allDone)
            {
            // Only the last task to finish unblocks the UI, and it does so before the task's own
            // completion callback runs.
            blockingPane.unblock();
            }
         try
            {
            // The task has already finished, so get() returns at once or throws the outcome.
            task.onTaskComplete(get());
            }
         catch (InterruptedException e)
            {
            task.onInterrupt(e);
            }
         catch (ExecutionException e)
            {
            // Passes on the task's own exception rather than the ExecutionException wrapper.
            task.onException(e.getCause());
            }
         catch (CancellationException e)
            {
               // always send cancel events to task's onCancel()
            task.onCancel(e);
            }
         }
      }
   /** {@inheritDoc} */
   public void runBackgroundTask(final BackgroundTask<?,?> task)
   {
      // Tasks are matched by identity, so the same instance cannot run twice at once. This check
      // happens on the calling thread, before any hand-over.
      synchronized (workers)
         {
          for (MySwingWorker worker : workers)
             {
             if (worker.task == task)
                {
                throw new IllegalArgumentException("BackgroundTask is already running: " + task);
                }
             }
         }
      // onTaskStart(), blocking the pane and starting the worker all happen on the event dispatch
      // thread. From any other thread the call is re-posted there and returns at once.
      if (! SwingUtilities.isEventDispatchThread())
         {
         SwingUtilities.invokeLater(new Runnable()
            {
   
            public void run()
               {
               runBackgroundTask(task);
               }
            });
         }
      else
         {
         // If onTaskStart() returns false, the task is dropped and nothing is blocked.
         if (task.onTaskStart())
            {
            MySwingWorker worker = new MySwingWorker(task);
            boolean freshUse = false;
            synchronized (workers)
               {
               freshUse = workers.isEmpty();
               workers.add(worker);
               }
            // Only the first of concurrent tasks blocks the pane, so the message and cancel option
            // shown are that task's.
            if (freshUse)
               {blockingPane.block(worker.task.getMessage(), worker.task.getCanCancel());}
            worker.execute();
            }
         }
   }

   /** {@inheritDoc} */
   public void cancelBackgroundTask(BackgroundTask<?,?> task, boolean mayInterruptIfRunning)
   {
      MySwingWorker worker = null;
      synchronized (workers)
      {
         for (MySwingWorker w : workers)
         {
            if (w.task == task)
            {
               worker = w;
               break;
            }
         }
      }
      // A task that is not running, or has already finished, is silently ignored.
      if (worker != null)
      {
         worker.cancel(mayInterruptIfRunning); // get() in worker.done() then throws a CancellationException,
                                               // which is passed to the task's onCancel().
      }
   }

   /**
    * Whether any background task is still running.
    *
    */
   public boolean isRunning()
      {
      synchronized (workers) { return ! workers.isEmpty(); }
      }

   public void waitForBackgroundToFinish()
      {
      synchronized (workers)
         {
         // Must not be called on the event dispatch thread while tasks run: done() needs that
         // thread to empty the set, so this would never return. Interrupts are swallowed and
         // waiting continues.
         while (! workers.isEmpty())
            {
            try { workers.wait(); }
            catch (InterruptedException e) {}
            }
         }
      }
   /** {@inheritDoc} */
   public boolean isCancelRequested()
   {
      // Set by the pane or by stopProgress(); setting it does not cancel any worker.
      return blockingPane.cancelled;
   }

   /** {@inheritDoc} */
   public void setProgressRange(int minimum, int maximum)
   {
      blockingPane.setProgressRange(minimum,maximum);
   }

   /** {@inheritDoc} */
   public void setProgressString(String s)
   {
      blockingPane.setProgressString(s);
   }
   /** {@inheritDoc} */
   public void setProgressValue(int value)
   {
      blockingPane.setProgressValue(value);
   }
   /** {@inheritDoc} */
   public void stopProgress()
   {
      blockingPane.cancelled = true;
   }
   /** Listen for PropertyChangeEvents on the given property (such as "progress") of the blocking pane. */
   public void addPropertyChangeListener(String attrName, PropertyChangeListener listener)
   {
      blockingPane.addPropertyChangeListener(attrName, listener);
   }
   /** Remove a PropertyChangeListener added via {@link #addPropertyChangeListener(String, PropertyChangeListener)}. */
   public void removePropertyChangeListener(String attrName, PropertyChangeListener listener)
   {
      blockingPane.removePropertyChangeListener(attrName, listener);
   }
   /** Show an error message, including the full Throwable if one is given. */
   public void errorMessage(Object msg, String title)
   {
      errorMessage(msg, title, true);
   }
   /** Show an error message; for a Throwable, {@code details} chooses the Throwable itself or just its message. */
   public void errorMessage(Object msg, String title, boolean details)
   {
      // With no title given, the dialog title is built from titleForErrors.
      String dialogTitle = title != null ? title : titleForErrors + " - Error";
      Object dialogMsg;
      if (msg instanceof Throwable)
      {
         Throwable t = (Throwable) msg;
         dialogMsg = details ? t : t.getMessage() != null ? t.getMessage() : t.toString();
      }
      else 
         {dialogMsg = msg;}
      GuiUtil.errorMessage(parentForMessages,dialogMsg,dialogTitle);
   }

   public boolean debugVerbose;
}
