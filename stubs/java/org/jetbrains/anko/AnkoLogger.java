// A stand-in for Anko's AnkoLogger, written for this app.
package org.jetbrains.anko;

public interface AnkoLogger {
}
