/*
 * Raw list of Refreshable callbacks. add casts each element, so a non-Refreshable throws
 * ClassCastException. dispatchAll calls refresh on each element in list order.
 */
package unnamed;

import java.util.ArrayList;

public class CallbackList extends ArrayList {
	@Override
	public boolean add(Object e) {
		return addCallback((Refreshable)e);
	}

	@Override
	public boolean remove(Object o) {
		return super.remove(o);
	}

	public boolean addCallback(Refreshable e){
		return super.add(e);
	}

	public void dispatchAll(){
		for(int i=0; i<size(); i++) {
			Refreshable r = (Refreshable) get(i);
			r.refresh();
		}
	}
}
