/*
 * Maps each audit event kind to the integer code stored with a queued operation.
 */
package services;

/** The audit events the app queues for the service (Operation.type; 1 is a share). */
public class AuditEvent {
    public enum EventType {
        V1_USER_LOGIN(2),
        V1_ADMIN_SPACE(3);

        public final int code;

        EventType(int code) {
            this.code = code;
        }
    }
}
