/*
 * Holds a notification as an event code plus a message that travels as a JSON string, and turns
 * that string into a MessageObject only when asked. The enum constructor builds the MessageObject
 * first and stores its JSON text in message. The string constructor copies event and message from
 * parsed JSON and leaves parsedMessageObject null. getParsedMessageObject then calls parseMessage
 * once and later calls reuse the cached result; parsedMessageObject is transient, so Gson leaves
 * it out of serialization.
 */
package com.landeto.common.modelobjects;

import app.tunnel.NotificationType;
import app.tunnel.Severity;
import app.util.JsonManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.landeto.common.Logger.ZLogger;

import com.google.gson.annotations.SerializedName;

public class NotificationInfoObject {
	private static final String TAG = "NotificationInfoObject";

	@SerializedName("event")
	public int event;

	@SerializedName("message")
	public JsonElement message;

	private transient MessageObject parsedMessageObject;

	/**
	 * Inner JSON shape of message; notificationFields starts as a fresh object, so the plain-text
	 * fallbacks can set its message without a null check.
	 */
	public static class MessageObject {
		@SerializedName("serializationType")
		private String serializationType;

		@SerializedName("scheduleNotifyAt")
		private int scheduleNotifyAt;

		@SerializedName("rateLimitBehaviour")
		private int rateLimitBehaviour;

		@SerializedName("rateLimitIntervalSec")
		private int rateLimitIntervalSec;

		@SerializedName("notificationFields")
		public NotificationFieldsObject notificationFields = new NotificationFieldsObject();
	}

	public NotificationInfoObject() {
	}

	/**
	 * With a null notificationEnum nothing is filled in: event stays 0 and parsedMessageObject
	 * stays null before serialization.
	 */
	public NotificationInfoObject(NotificationType notificationEnum, String messageContent, Severity associatedSeverity, boolean suppressPopup) {
		if (notificationEnum != null) {
			this.event = notificationEnum.getCode();

			this.parsedMessageObject = new MessageObject();
			this.parsedMessageObject.notificationFields = new NotificationFieldsObject();

			this.parsedMessageObject.notificationFields.message = messageContent;
			this.parsedMessageObject.notificationFields.id = notificationEnum.getCode();
			// componentCategory comes from parsing the command's code text as an int; a
			// non-numeric code throws NumberFormatException here.
			this.parsedMessageObject.notificationFields.componentCategory = Integer.parseInt(notificationEnum.getServiceCommand().getCode());
			// associatedSeverity is dereferenced without a check, so it must be non-null whenever
			// notificationEnum is non-null.
			this.parsedMessageObject.notificationFields.priority = associatedSeverity.getCode();
			this.parsedMessageObject.notificationFields.suppressPopup = suppressPopup;
		} else {
			ZLogger.d(TAG, "NotificationEnum is null, cannot create NotificationInfoObject");
		}

		String serializedString = JsonManager.toJson(parsedMessageObject);
		// When serialization returns null, message becomes an empty JSON string rather than null,
		// so parseMessage later takes its string branch.
		if (serializedString != null) {
			this.message = new JsonPrimitive(serializedString);
		} else {
			ZLogger.e(TAG, "Failed to serialize parsedMessageObject to JSON string");
			this.message = new JsonPrimitive("");
		}
	}

	/**
	 * Only event and message are copied; if parsing yields null both keep their defaults, 0 and
	 * null, and parseMessage then produces a MessageObject whose message is empty.
	 */
	public NotificationInfoObject(String jsonString) {
		NotificationInfoObject temp = JsonManager.fromJson(jsonString, NotificationInfoObject.class);
		if (temp != null) {
			this.event = temp.event;
			this.message = temp.message;
		}
	}


	/**
	 * Parses at most once per instance, so a change to message after the first call is not
	 * reflected in the returned object.
	 */
	public MessageObject getParsedMessageObject() {
		if (this.parsedMessageObject == null) {
			parseMessage();
		}
		return this.parsedMessageObject;
	}

	/**
	 * The outcomes are as follows. A string holding JSON is parsed. A string that throws JsonSyntaxException
	 * becomes plain text. An array or object becomes its JSON text. null or JsonNull becomes "". A
	 * number or boolean primitive matches no branch and ends in the fallback.
	 */
	public void parseMessage() {
		// Keeps an object built by the enum constructor from being replaced by a reparse of its
		// own serialized text.
		if (this.parsedMessageObject != null) {
			return; // Already parsed
		}

		if (this.message != null && !this.message.isJsonNull()) {
			if (this.message.isJsonPrimitive()) {
				JsonPrimitive primitive = this.message.getAsJsonPrimitive();
				if (primitive.isString()) {
					String messageJsonString = primitive.getAsString();
					try {
						// If fromJson returns null without throwing, the fallback at the end still
						// supplies an empty MessageObject.
						this.parsedMessageObject = JsonManager.fromJson(messageJsonString, MessageObject.class);
					} catch (JsonSyntaxException e) {
						ZLogger.d(TAG, "Message content ('" + messageJsonString + "') is not JSON, treating as plain string.");
						this.parsedMessageObject = new MessageObject();
						this.parsedMessageObject.notificationFields.message = messageJsonString;
					}
				}
			} else {
				// message is not JsonNull and not a JsonPrimitive (e.g., it's an array or object)
				ZLogger.w(TAG, "Unexpected type for messageValueHolder (expected JsonPrimitive string): " + (this.message != null ? this.message.getClass().getSimpleName() : "null"));
				this.parsedMessageObject = new MessageObject();
				// An object or array message keeps its JSON text as the plain message, e.g.
				// {"a":1} becomes the text {"a":1}.
				this.parsedMessageObject.notificationFields.message = (this.message != null) ? this.message.toString() : "";
			}
		} else {
			// message is JsonNull or null
			this.parsedMessageObject = new MessageObject();
			this.parsedMessageObject.notificationFields.message = "";
		}

		// Fallback when nothing above produced a parsed object
		if (this.parsedMessageObject == null) {
			this.parsedMessageObject = new MessageObject();
		}
	}
}
