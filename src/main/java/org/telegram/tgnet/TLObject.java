package org.telegram.tgnet;

import java.io.Serializable;

/**
 * Base of every request and answer. On the wire each one is a JSON object whose "_" member names
 * its TLRPC class (see ConnectionsManager); the other members are its public fields.
 */
public class TLObject implements Serializable {
}
