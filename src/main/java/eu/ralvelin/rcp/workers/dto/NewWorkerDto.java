package eu.ralvelin.rcp.workers.dto;

/**
 * The names entered for a new or renamed worker.
 */
public class NewWorkerDto {

    private final String firstName;
    private final String lastName;

    public NewWorkerDto(final String firstName, final String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
