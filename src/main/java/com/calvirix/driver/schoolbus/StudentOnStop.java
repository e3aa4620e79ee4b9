package com.calvirix.driver.schoolbus;

import com.calvirix.driver.models.StudentInfo;

import java.util.Objects;

/**
 * This class represent the student who is on a stop at the moment
 */
public class StudentOnStop implements Comparable<StudentOnStop> {
    /**
     * Card ID so we can compare the object
     */
    public String cardID;

    /**
     * Time when the object was created, in milliseconds
     */
    public long utcTime;

    public StudentInfo studentInfo;

    /**
     * The creation time is stamped here, not passed in, so it records when the object was built.
     */
    public StudentOnStop(String cardID, StudentInfo studentInfo) {
        this.cardID = cardID;
        this.utcTime = System.currentTimeMillis();
        this.studentInfo = studentInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Equality, hashing and ordering all use only cardID, so two stops with the same card but
        // different times or student info count as the same student.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        StudentOnStop studentOnStop = (StudentOnStop) o;
        return Objects.equals(cardID, studentOnStop.cardID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardID);
    }

    @Override
    public int compareTo(StudentOnStop studentOnStop) {
        // Ordering is by cardID string, to match equals.
        return cardID.compareTo(studentOnStop.cardID);
    }
}
