package eu.ralvelin.rcp.workers;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps the repository and adds an in-memory card cache, filled by prepareContainer and by every
 * card stored here.
 */
class CardManager {
    private CardRepository cardRepository;
    private Set<Card> cardContainer = new HashSet<>();

    CardManager(CardRepository cardRepository) {
        this.cardRepository = cardRepository;
    }

    Either<CardError, Card> createCardFromToken(String token) {
        Card card = Card.create(token);
        return storeCard(card);
    }

    /**
     * Refuses any card that already has an owner, even the same worker. Nothing is saved here.
     */
    Either<CardError, Card> assignCardToWorker(Card card, Worker worker) {
        if (!card.hasWorker()) {
            card.assignWorker(worker);
            return Either.right(card);
        }
        return Either.left(CardError.CARD_ASSIGNMENT);
    }

    List<Card> getCards() {
        return cardRepository.findAll();
    }

    List<Card> getWorkerCards(Worker worker) {
        return cardRepository.findByWorker(worker);
    }

    Option<Card> findCardByToken(String token) {
        return Option.ofOptional(cardRepository.findByToken(token));
    }

    /**
     * Always returns Right. The instance returned by save is kept and cached, because Spring
     * Data's save may return a different object than it was given.
     */
    private Either<CardError, Card> storeCard(Card card) {
        card = cardRepository.save(card);
        cardContainer.add(card);
        return Either.right(card);
    }

    Option<Card> getCardById(UUID cardId) {
        return Option.ofOptional(cardRepository.findById(cardId));
    }

    /**
     * Loads the cache once. Cards created later enter it when they are stored.
     */
    void prepareContainer() {
        cardContainer.addAll(cardRepository.findAll());
    }

    /**
     * Returns the first card with that token. HashSet gives no order, so duplicate tokens would
     * match unpredictably.
     */
    Option<Card> findInContainer(String token) {
        return Option.ofOptional(cardContainer.stream()
            .filter(card -> card.equalsToken(token))
            .findFirst());
    }

    Option<Card> findInContainer(UUID id) {
        return Option.ofOptional(cardContainer.stream()
            .filter(card -> card.getId().equals(id))
            .findFirst());
    }

    void addToContainer(Card card) {
        cardContainer.add(card);
    }

}
