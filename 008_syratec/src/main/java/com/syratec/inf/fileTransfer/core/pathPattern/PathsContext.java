/*
 * Carries a batch of per-path contexts together with the customer and database bridge they share,
 * so that one handler call can process the whole batch. A pattern turns one path context into its
 * object name and lists the handlers whose data must be loaded first.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.datamodel.CustomerInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public 	class PathsContext<ObjId, Obj, ObjName> implements Serializable
{
	final public Collection <? extends PathContext<ObjId, Obj, ObjName > > contexts;
	final public CustomerInfo customerInfo;
	final public DBBridge dbBridge;

	public PathsContext(
			Collection<? extends PathContext<ObjId, Obj, ObjName>> contexts,
			CustomerInfo cusomerInfo,DBBridge dbBridge )
	{
		super();
		this.contexts = contexts;
		this.customerInfo = cusomerInfo;
		this.dbBridge = dbBridge;
	}
	/**
	 * Handlers are comparable so a caller can order them. The handle method receives the entire
	 * batch, not a single path context.
	 */
	public interface PathsHandler<ObjId, Obj, ObjName> extends Comparable<PathsHandler<ObjId, Obj, ObjName>>
	{
		/**
		 * @param ctx - context all doing in
		 * @throws Exception - exception thround in the case when error
		 */
		public void handle(PathsContext<ObjId, Obj, ObjName> ctx) throws Exception;
	}
	public interface PathPattern<ObjId, Obj, ObjName>
	{
		public abstract ObjName getName(PathsContext<ObjId, Obj, ObjName> contexts,PathContext<ObjId, Obj, ObjName> pathContext);
		public abstract List<PathsHandler<ObjId, Obj, ObjName>> getTables();
	}
}
