/* Stand-in for the host platform: how severe a validation message is. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Info, Warning, Error, FatalError
}
