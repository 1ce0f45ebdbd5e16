/*
 * Repository for Memo; it uses only the inherited operations.
 */
package com.galnorel.jpa.example;

import com.galnorel.jpa.repository.ColaJpaRepository;

public interface MemoRepository extends ColaJpaRepository<Memo, Long> {
}
