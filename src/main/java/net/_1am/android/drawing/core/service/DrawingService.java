/*
 * Sends a drawing to the server. The request is turned into JSON and posted over plain HTTP to the
 * drawings path under the given API root. The JSON reply is then mapped back into a
 * DrawingResponse. A failure at any of these steps propagates to the caller as an exception.
 */
package net._1am.android.drawing.core.service;

import net._1am.android.drawing.core.model.request.DrawingRequest;
import net._1am.android.drawing.core.model.response.DrawingResponse;
import net._1am.android.drawing.core.serialization.JsonSerializationUtils;
import net._1am.android.drawing.core.service.util.HttpRequestUtils;

public class DrawingService {

	public static DrawingResponse addDrawing(DrawingRequest drawingRequest, String apiUrl) throws Exception {
		// Serialize Request to JSON
		String requestJson = JsonSerializationUtils.serializeJson(drawingRequest);

		// Execute Request via POST
		String responseJson = HttpRequestUtils.executeHttpPostJson(requestJson, false,
				String.format("%1s/r/drawings", apiUrl));

		// Parse Response Object
		return (DrawingResponse) JsonSerializationUtils.parseResponseJson(responseJson, DrawingResponse.class);
	}

}
