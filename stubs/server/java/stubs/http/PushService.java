package stubs.http;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Part of the HTTP stand-in server (HttpStubServer), the push side: the GCM stand-in service
 * (/gcm/register hands a device its registration id, /gcm/send queues a push for one, /gcm/poll
 * hands a device its queued pushes, waiting up to 20 s for one) and the app's notification server
 * (/v1/notif/send/register and /unregister, form field regId), which accepts the registration ids
 * that the push service issued.
 */
final class PushService {
	private final SecureRandom random = new SecureRandom();
	/** registration id → pushes not yet fetched */
	private final Map<String, LinkedBlockingQueue<Map<String, String>>> devices =
			new ConcurrentHashMap<String, LinkedBlockingQueue<Map<String, String>>>();

	Map<String, Object> register(Map<String, String> form) {
		byte[] b = new byte[24];
		random.nextBytes(b);
		String regId = "APA91b" + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		devices.put(regId, new LinkedBlockingQueue<Map<String, String>>());
		HttpStubServer.log("GCM: registered device " + regId + " of " + form.get("app"));
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("registration_id", regId);
		return r;
	}

	/** Queues the form's fields (less registration_id) as one push; false for an unknown device. */
	boolean send(Map<String, String> form) {
		LinkedBlockingQueue<Map<String, String>> queue = devices.get(String.valueOf(form.get("registration_id")));
		if (queue == null)
			return false;
		Map<String, String> data = new LinkedHashMap<String, String>(form);
		data.remove("registration_id");
		queue.add(data);
		return true;
	}

	/** The pushes waiting for the device (at least one, unless 20 s pass); null for an unknown one. */
	List<Map<String, String>> poll(String regId) throws InterruptedException {
		LinkedBlockingQueue<Map<String, String>> queue = regId == null ? null : devices.get(regId);
		if (queue == null)
			return null;
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		Map<String, String> first = queue.poll(20, TimeUnit.SECONDS);
		if (first != null) {
			out.add(first);
			queue.drainTo(out);
		}
		return out;
	}

	/** The app server notes a device (or its removal); false for an id the push service never issued. */
	boolean appRegister(String regId, boolean add) {
		if (regId == null || !devices.containsKey(regId))
			return false;
		HttpStubServer.log("notification server: device " + regId + (add ? " registered" : " unregistered"));
		return true;
	}
}
