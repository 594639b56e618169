/*
 * Delegates Swing drag-and-drop and paste operations to a chain of other TransferHandlers, falling
 * back to the base TransferHandler behaviour when none of them takes part. canImport and
 * getSourceActions pick the first handler in chain order that accepts and store it in the shared
 * field using. The import, icon, createTransferable and exportDone calls then go to that handler.
 * createTransferable and exportDone are protected, so HandlerInfo resolves them by reflection once
 * per handler at construction. exportDone clears the pick so the next operation starts fresh.
 */
package net.privozo.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * TransferHandler that chains other TransferHandlers.
 *
 * By default this passes its methods along to whichever handler accepted the transfer.
 */
public class ChainingTransferHandler extends TransferHandler
{
	/**
	 * Walks from the runtime class up toward Object and returns the first declared method with
	 * this name and parameter list, made accessible so protected members can be invoked from
	 * outside their package. If no class declares it, the first NoSuchMethodException, from the
	 * most derived class, is rethrown.
	 */
	static Method getMethod(Object obj, Class<?> returnType, String name, Class<?>... params) throws NoSuchMethodException
	{
		NoSuchMethodException anError = null;
		Class<?> clazz = obj.getClass();

		while(Object.class != clazz)
		{
			try
			{
				Method method = clazz.getDeclaredMethod(name, params);
				// Passing Void.class skips the return-type check; otherwise any subtype is
				// accepted, so an override returning a narrower Transferable still matches.
				if(returnType != Void.class && ! returnType.isAssignableFrom(method.getReturnType()))
					throw new RuntimeException("Invalid return type from " + obj.getClass().getName() + "." + name);
				method.setAccessible(true);
				return method;
			}
			catch(NoSuchMethodException err)
			{
				if(null == anError)
					anError = err;
			}

			clazz = clazz.getSuperclass();
		}

		if(null != anError)
			throw anError;

		// Reached only when the loop body never ran, which happens when obj is a plain Object.
		throw new RuntimeException("No method named '" + name + "' in " + obj.getClass().getName());
	}

	/**
	 * Pairs a handler with its resolved createTransferable and exportDone methods, so a failed
	 * lookup surfaces when the chain is built rather than in the middle of a drag.
	 */
	class HandlerInfo
	{
		public final TransferHandler handler;
		public final Method createTransferableMethod;
		public final Method exportDoneMethod;
		
		HandlerInfo(TransferHandler handler) throws NoSuchMethodException
		{
			this.handler = handler;
			this.createTransferableMethod = getMethod(handler, Transferable.class, "createTransferable", JComponent.class);
			this.exportDoneMethod = getMethod(handler, Void.class, "exportDone", JComponent.class, Transferable.class, Integer.TYPE);
		}

		public Transferable createTransferable(JComponent c) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
		{
			return (Transferable)createTransferableMethod.invoke(handler, c);
		}

		public void exportDone(JComponent source, Transferable data, int action) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
		{
			exportDoneMethod.invoke(handler, source, data, action);
		}
	}

	/**
	 * Kept in the order passed to the constructor; an earlier handler wins over a later one that
	 * would also accept.
	 */
	private final HandlerInfo[] handlerInfos;

	/**
	 * The handler chosen by the last canImport or getSourceActions call; null means the inherited
	 * TransferHandler methods are used.
	 */
	private HandlerInfo using;
	
	public ChainingTransferHandler(TransferHandler...handlers)
	{
		this(null, handlers);
	}

	public ChainingTransferHandler(String property, TransferHandler...handlers)
	{
		super(property);
		if(null != handlers && handlers.length > 0)
		{
			handlerInfos = new HandlerInfo[handlers.length];
			// Any handler whose methods cannot be resolved aborts construction with an unchecked
			// exception wrapping the lookup error.
			for(int i=handlers.length; --i >= 0; )
			{
				try
				{
					handlerInfos[i] = new HandlerInfo(handlers[i]);
				}
				catch(NoSuchMethodException methodErr)
				{
					throw new RuntimeException(methodErr);
				}
			}
		}
		else
		{
			// With no handlers, every call falls through to the base class.
			handlerInfos = new HandlerInfo[0];
		}
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support)
	{
		// A paste arrives without a canImport call, and a handler left from an earlier drop may
		// not take this data, so the accepting handler is picked afresh for each import.
		canImport(support);
		if(null != using)
			return using.handler.importData(support);
		else
			return super.importData(support);
	}

	/**
	 * No selection happens here, so this relies on an earlier canImport(comp, flavors) call having
	 * set using.
	 */
	@Override
	public boolean importData(JComponent comp, Transferable t)
	{
		if(null != using)
			return using.handler.importData(comp, t);
		else
			return super.importData(comp, t);
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support)
	{
		// If no handler accepts, using is cleared so later calls do not reach a handler picked for
		// earlier data.
		for(HandlerInfo handler : handlerInfos)
		{
			if(handler.handler.canImport(support))
			{
				using = handler;
				return true;
			}
		}

		using = null;
		return super.canImport(support);
	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
	{
		for(HandlerInfo handler : handlerInfos)
		{
			if(handler.handler.canImport(comp, transferFlavors))
			{
				using = handler;
				return true;
			}
		}
		using = null;
		return super.canImport(comp, transferFlavors);
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		int actions = 0;

		// The first handler that reports nonzero source actions becomes the export source for this
		// drag, even when an earlier paste or drop left another handler picked.
		for(HandlerInfo handler : handlerInfos)
		{
			actions = handler.handler.getSourceActions(c);
			if(0 != actions)
			{
				using = handler;
				break;
			}
		}

		if(0 == actions)
		{
			using = null;
			actions = super.getSourceActions(c);
		}

		return actions;
	}

	@Override
	public Icon getVisualRepresentation(Transferable t)
	{
		if(null != using)
			return using.handler.getVisualRepresentation(t);
		else
			return super.getVisualRepresentation(t);
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		// A failed reflective call is only printed, and null is returned as the Transferable.
		Transferable t = null;
		if(null != using)
		{
			try
			{
				t = using.createTransferable(c);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			t = super.createTransferable(c);
		}

		return t;
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		// Afterwards using is reset, so the next drag or drop has to be chosen again by canImport
		// or getSourceActions.
		if(null != using)
		{
			try
			{
				using.exportDone(source, data, action);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			super.exportDone(source, data, action);
		}
		
		using = null;
	}
}
