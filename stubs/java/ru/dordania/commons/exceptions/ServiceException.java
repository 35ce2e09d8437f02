// Stand-in for the maker's commons library, which no registry serves: only the member this library calls.
package ru.dordania.commons.exceptions;

public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}
