/*
 * Stand-in for ZBar's net.sourceforge.zbar.SymbolSet (the codes decoded by the last scan).
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {

	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = new ArrayList<Symbol>(symbols);
	}

	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}

	public int size() {
		return symbols.size();
	}
}
