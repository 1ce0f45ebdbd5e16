/*
 * Repository for Tag; it uses only the inherited operations.
 */
package com.galnorel.jpa.example;

import com.galnorel.jpa.repository.ColaJpaRepository;

public interface TagRepository extends ColaJpaRepository<Tag, String> {
}
