import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*

  Tracks the current row/col selection of a table
  and notifies a listener when it changes

*/

class TableSelectionMonitor implements ListSelectionListener {
	public JTable table;
	public ListSelectionModel rsm;
	public ListSelectionModel csm;
	public ActionListener listener;
	public int row;
	public int col;


	public TableSelectionMonitor(JTable table) {
		this.table = table;
		rsm = table.getSelectionModel();
		csm = table.getColumnModel().getSelectionModel();
		listener = null;		// set later
		rsm.addListSelectionListener(this);
		csm.addListSelectionListener(this);
		clear();
	}

	public void setActionListener(ActionListener listener) 
	{ this.listener = listener; }

	public void clear() { row = -1; col = -1; }

	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events during a drag and acts only on the final selection.
		if (e.getValueIsAdjusting()) return;

		// keep the old row/col info for comparison
		int lastRow = row;
		int lastCol = col;

		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
			clear();
		} else {
			// Reads both models whichever one fired, so row and column stay paired; only the first
			// selected cell is tracked.
			int minRow = rsm.getMinSelectionIndex();
			int minCol = csm.getMinSelectionIndex();

			// report the model row/col to the actionlistener
			minCol = table.convertColumnIndexToModel(minCol);
			if (minRow != row || minCol != col)
			{
				row = minRow;
				col = minCol;
			}
		}

		// Notifies only on a real change; a null event is passed, so the listener must not use it.
		if (listener != null && (lastRow != row || lastCol != col))
		{
			listener.actionPerformed(null);
		}
	}

}
