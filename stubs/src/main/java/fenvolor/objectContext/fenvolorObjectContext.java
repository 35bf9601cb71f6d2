// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.objectContext;

/** What the host puts into a logic class's @fenvolorContext field for one request. */
public class fenvolorObjectContext {
	public fenvolorBO BO;
	public infoUser infoUser;
	public infoApp infoApp;
	public infoSystem infoSystem;
	public infoPackRequest infoPackRequest;
}
