/*
 * Click listener that opens its message board by calling showBoard.
 */
package unnamed;

import android.view.View;

final class MessageBoardClickListener implements View.OnClickListener
{

	private MessageBoard board;

	MessageBoardClickListener(MessageBoard board) {
		this.board = board;
	}
	
	@Override
	public final void onClick(View view) {
		board.showBoard();
	}

    
}
