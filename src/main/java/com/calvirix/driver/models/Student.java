/*
 * A student name with a status, plus a merge of a stop's three name lists into one list that keeps
 * the status of the last list containing each name. Equality and hashing use only the name, so a
 * lookup key with any status finds an existing entry.
 */
package com.calvirix.driver.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Student {
    public String name;
    public StudentStatus status;
    public enum StudentStatus {ASSIGNED, PICKED, DROPPED}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Student student = (Student) o;
        return Objects.equals(name, student.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public Student(String name, StudentStatus status) {
        this.name = name;
        this.status = status;
    }

    /**
     * Applies the assigned, picked-up and dropped-off lists in that order, and each must be
     * non-null. A name already in the result gets its status overwritten, otherwise it is added,
     * so a name in both assigned and picked-up ends as one PICKED entry. Repeats within the
     * assigned list stay as separate entries.
     */
    public static List<Student> extractStudents(Stop stop) {
        List<Student> students = new ArrayList<>();
        for(String s: stop.assignedStudents){
            Student student = new Student(s, StudentStatus.ASSIGNED);
            students.add(student);
        }
        for(String s: stop.pickedUpStudents){
            // The ASSIGNED status here plays no part in the lookup, because equals checks only the
            // name.
            Student student = new Student(s, StudentStatus.ASSIGNED);
            if(students.contains(student))
                students.get(students.indexOf(student)).status =StudentStatus.PICKED;
            else students.add(new Student(s, StudentStatus.PICKED));
        }
        for(String s: stop.droppedOffStudents){
            Student student = new Student(s, StudentStatus.ASSIGNED);
            if(students.contains(student))
                students.get(students.indexOf(student)).status =StudentStatus.DROPPED;
            else students.add(new Student(s, StudentStatus.DROPPED));
        }


        return students;
    }
}
