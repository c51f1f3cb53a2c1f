/*
 * Holds one card's id, url and image as public mutable strings with fixed defaults, plus a
 * HIDDEN/SHOWING state enum; toString shows only the id.
 */
package tv.belsario.model.controllers.services.sync.messages;

public class CardStatus {
	
	public enum DisplayStatus {
		HIDDEN, SHOWING
	}

	public String id = "UNKNOWN";
	public String url = "http://www.amazon.com/Veuve-Clicquot-Yellow-Label-Champagne/dp/B00LCIU7DE/ref=sr_1_1?ie=UTF8&qid=1430848282&sr=8-1&keywords=champagne";
	public String image = "http://greatwinenews.com/vineyard/uploads/2012/11/2010_J-bottle-montage_300dpi-1.jpg";
	
	@Override
	public String toString() {
		
		return "[CardStatus Id = " + id + "]";
	}
}
